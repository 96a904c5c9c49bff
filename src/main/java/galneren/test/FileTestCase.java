package galneren.test;

import java.io.File;

/**
 * A file Test Case where an abstract separated by files
 *
 */

public abstract class FileTestCase extends AbstractTestCase{

	
	public String DIRECTORY;
	
	public File currentDirectory;
	public File currentInstance;
	
	public String getDirectory(){
		return StrategiesTestSuite.maindirectory+DIRECTORY;
	}
	
	
	
	/**
	 * Strategies run once per ".txt" instance found recursively under the directory.
	 */
	public void testStrategies(){
		handle(new File(getDirectory()),".txt");
	}
	
	
	public void handle(File f, String filter) {
		if(f.isFile()){
			String name = f.getName();
			if (name.endsWith(filter)){
				currentInstance = f;
				super.testStrategies();
			}
		}
		else{
			// Directories whose names end in "filtered" are skipped along with their contents.
			if(!f.getName().endsWith("filtered")){
				File[] list = f.listFiles();
				// A missing or unreadable directory fails the test case by name.
				assertNotNull("Cannot read the instance directory "+f, list);
				for(int i = 0; i <list.length; i++){
					// currentDirectory is restored after each child, so getProblemName returns the
					// directory that directly contains the instance.
					File temp=f;
					currentDirectory = f;
					handle(list[i],filter);
					currentDirectory = temp;
				}
			}
		}
	}
	
	public String getTestName(){
		return currentInstance.getName();
	}
	
	public String getProblemName(){
		return currentDirectory.getName();
	}
	
}
