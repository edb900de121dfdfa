/*
 * Stand-in for the Facebook SDK: the reply to a profile request.
 */
package com.facebook;

/**
 * Empty; the real GraphResponse carries the reply JSON, the error and the connection.
 */
public class GraphResponse {
}
