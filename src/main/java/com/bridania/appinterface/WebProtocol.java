/*
 * The device actions a page's links can trigger: dial, mail, browser.
 */
package com.bridania.appinterface;

/**
 * What the page's links ask of the device.
 */
public interface WebProtocol {

	void tel(String tel);

	void mail(String email);

	void loadHtmlInBrowser(String url);

}
