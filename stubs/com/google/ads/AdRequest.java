/*
 * Stand-in for the AdMob SDK's ad request, which no registry here serves. It keeps its keywords.
 */
package com.google.ads;

import java.util.Set;

public class AdRequest {
	Set<String> keywords;

	public void setKeywords(Set<String> keywords) {
		this.keywords = keywords;
	}
}
