package org.mitre.pam.monitor.utils;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Canvas that paints an image at its top left corner.
 */
public class ImageCanvas extends Canvas {

	Image image;

	public ImageCanvas(Image image) {
		this.image = image;
	}

	public void paint(Graphics g) {
		g.drawImage(image, 0, 0, this);
	}
}
