/*
 * Names of the reply keys; hasKeyError looks for ERROR, and ImageUploader reads DESCRIPTION.
 */
package com.bridania.constant;

/**
 * Keys of the server's replies: [{"data": ...}] on success, [{"error": ..., "description": "..."}]
 * on a refusal.
 */
public class JsonKey {

	public static final String DATA = "data";
	public static final String DESCRIPTION = "description";
	public static final String ERROR = "error";

}
