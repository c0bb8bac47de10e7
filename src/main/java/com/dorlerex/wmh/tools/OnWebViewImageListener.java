/*
 * Callback interface that receives an image path string when an image is clicked.
 */
package com.dorlerex.wmh.tools;

public interface OnWebViewImageListener
{
	public void onImageClick(String sImagePath);
}
