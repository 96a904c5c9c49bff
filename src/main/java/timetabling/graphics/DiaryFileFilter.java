package timetabling.graphics;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter keeping the folders and the files of one extension.
 */
public class DiaryFileFilter extends FileFilter {

	private String extension;
	private String description;

	public DiaryFileFilter(String extension, String description){
		this.extension = extension;
		this.description = description;
	}

	@Override
	public boolean accept(File file) {
		// Only the file name is lowercased, so extension must be given in lower case. Folders are
		// kept so the chooser can browse into them.
		return file.isDirectory() || file.getName().toLowerCase().endsWith(extension);
	}

	@Override
	public String getDescription() {
		return description + " (*" + extension + ")";
	}
}
