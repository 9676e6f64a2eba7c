/*
 * Describes one file for a list: name, type, size, path and a date-time string kept exactly as
 * supplied. The public isSelected flag holds the list's selection state. Every other field stays
 * null or zero until its setter is called, and no setter checks its input.
 */
package com.telnovel.palmplay.model;

public class FileInfo {
	
	
	/* 文件名. */
	private String fileName = null;
	/* 文件类型; */
	private String fileType = null;
	/* 文件大小. */
	private long fileSize = 0;
	/* 文件路径. */
	private String filePath = null;
	/* file date and time*/
	private String dateTime = null;
	
	/** 选择该文件的状态 */
	public boolean isSelected = false;
	
	
	public String getFileName() {
		return fileName;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getFileType() {
		return fileType;
	}
	
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	
	public long getFileSize() {
		return fileSize;
	}
	
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	
	
	public String getFilePath() {
		return filePath;
	}
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public String getDateTime() {
		return dateTime;
	}
	
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

}
