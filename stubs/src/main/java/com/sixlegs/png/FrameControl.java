package com.sixlegs.png;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for javapng's FrameControl: one frame of an animated PNG (from its fcTL chunk), with the frame's size and
 * its compressed image data (from the IDAT or fdAT chunks that follow).
 */
public class FrameControl {
	final int width, height;
	final ByteArrayOutputStream data = new ByteArrayOutputStream();

	FrameControl(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
