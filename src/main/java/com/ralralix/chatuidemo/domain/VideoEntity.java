/*
 * A plain holder for a video's file path, duration, size, ID and title.
 */
package com.ralralix.chatuidemo.domain;

public class VideoEntity{
	public String filePath;
	public int duration;
	public int size;
	public int ID;
	public String title;
}
