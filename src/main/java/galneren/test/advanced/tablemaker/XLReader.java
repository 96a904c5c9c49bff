/*
 * Reads a scheduling instance from an Excel workbook with the jxl library, builds a Dispatcher
 * from it, runs its optimisation and writes each person's group per day into a copy of the
 * workbook. On the first sheet, cell (1,0) holds the number of days and (1,1) the number of
 * groups. Row TITLE_LINE lists the dimension names from column 1, rows 2 and 3 hold each
 * dimension's diversity and common max, and the person rows follow the title row. An optional
 * second sheet bounds single dimension values. The parsing steps share the static
 * Dimension.allDimensions list.
 */
package galneren.test.advanced.tablemaker;

import choco.ContradictionException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public class XLReader {

	/** line of the Excel file that defines the dimensions */
	public static final int TITLE_LINE = 4;
	
	public static void main(String[] args) {
		try {
			solveXL(new File(args[0]));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (BiffException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The result file name is "Resultat" followed by the input file name, and messages go to
	 * standard output prefixed with "####".
	 */
	public static boolean solveXL(File instanceFile) throws IOException, BiffException, WriteException {
		return solveXL(new FileInputStream(instanceFile), "Resultat"+instanceFile.getName(),
			new SimpleOutput() {
				@Override
				public void addMessage(String msg) {
					System.out.println("#### "+msg);
				}
			});
	}
	public static boolean solveXL(InputStream inputStream, String outputFileName, SimpleOutput output) throws IOException, BiffException, WriteException {
		return solveXL(inputStream, outputFileName, output, -1);
	}

	/**
	 * A positive timelimit is multiplied by 1000 before it is stored, so 30 becomes 30000; zero or
	 * negative keeps the Dispatcher default. A ContradictionException makes this return false
	 * without writing a file, while I/O, jxl and parse errors propagate.
	 */
	public static boolean solveXL(InputStream inputStream, String outputFileName, SimpleOutput output, int timelimit) throws IOException, BiffException, WriteException {
		Workbook w = null;
		try {
			w = Workbook.getWorkbook(inputStream);
			Dispatcher dispatcher = createDispatcher(w,output);
			if(timelimit>0) dispatcher.timeLimit = timelimit*1000;
			dispatcher.optimize();
			writeResult(w,dispatcher,outputFileName);
			return true;
		} catch (ContradictionException e) {
			e.printStackTrace();
		} finally {
			// The stream and the workbook are closed on every path, errors included.
			if(w!=null) w.close();
			inputStream.close();
		}
		return false;
	}

	
	/**
	 * The order matters: dimensions are read first, because each person row is decoded through
	 * them and each Person updates them. Constraints come next, then the Dispatcher is built over
	 * the complete person list.
	 */
	public static Dispatcher createDispatcher(Workbook w, SimpleOutput output) {
		Sheet s = w.getSheet(0);
		int ndays = Integer.parseInt(s.getCell(1,0).getContents());
	    int ngroups = Integer.parseInt(s.getCell(1, 1).getContents());
	    System.out.println("days="+ndays+", groups="+ngroups);
	    int nCol = s.getColumns();
	    int nRow = s.getRows();
	    int ndim = readDimensions(s,nCol);
	    System.out.println("ndim="+ndim);
	    List<Person> personlist = readPersons(s,nRow);
	    readConstraints(w);
        Dispatcher dispatcher = new Dispatcher(personlist,ngroups,ndays,output);
        try {
            // The objective in cell (3,0) is optional; a non-numeric or missing cell leaves
            // recordedObj unchanged.
            dispatcher.recordedObj = Integer.parseInt(s.getCell(3,0).getContents());
        } catch(NumberFormatException | ArrayIndexOutOfBoundsException e) {
            System.err.println("No objective given for "+w);
        }
		return dispatcher;
	}

	private static void writeResult(Workbook w, Dispatcher dispatcher, String outputFileName) throws IOException, WriteException{
		int ndim = Dimension.getNbDims();
		// The output is a new workbook at outputFileName that copies w, so the input file is left
		// as it was.
		WritableWorkbook wb = Workbook.createWorkbook(new File(outputFileName),w);
	    WritableSheet s = wb.getSheet(0);
	    for(int d=0;d<dispatcher.getNbDays(); d++){
	    	// Day columns start right after the name column and the ndim dimension columns; with
	    	// ndim = 2, day 0 goes to column 3 and day 1 to column 4.
	    	Label cell = new Label(1+ndim+d,TITLE_LINE,"Group"+d);
	    	s.addCell(cell);
	    	int y = TITLE_LINE+1;
	    	for(PersonVar p : dispatcher.pvars){
	    		jxl.write.Number num = new jxl.write.Number(1+ndim+d,y++,p.groupVar[d].getVal());
	    		s.addCell(num);
	    	}
	    }	    
	    wb.write();
	    wb.close();
	}
	
	/**
	 * The shared dimension list is cleared first, so a second workbook does not inherit the first
	 * one's dimensions. Reading stops at the first empty title cell or at the last column; names
	 * in columns 1 to 3 followed by an empty cell give 3.
	 */
	private static int readDimensions(Sheet s, int nCol ) {
		int x = 1;
		Dimension.allDimensions.clear();
		String dim = s.getCell(x,TITLE_LINE).getContents();
		while(dim.length()>0){
			System.out.println("x="+x+", dim="+dim);
			new Dimension(dim);
			x++;
			if(x>=nCol)	break;
			dim = s.getCell(x,TITLE_LINE).getContents();
		}
		return Dimension.getNbDims();
	}
	
	private static List<Person> readPersons(Sheet s, int nRow) {
		int ndims = Dimension.getNbDims();
		List<Person> lp = new ArrayList<Person>();
		// The first blank name ends the person list, and any rows below it are ignored.
		for(int y = TITLE_LINE+1; y<nRow;y++){
			String name = s.getCell(0, y).getContents();
			if(name.trim().length()==0) break;
			int[] dims = new int[ndims];
			for(int x=0;x<ndims;x++){
				Dimension d = Dimension.allDimensions.get(x);
				String vd = s.getCell(x+1, y).getContents();
				// Unlike the bounds lookup in readConstraints, which passes false and treats -1 as
				// an unknown value, this lookup passes true.
				dims[x] = d.getValueIndex(vd,true);
			}
			Person p = new Person(name,dims);
			lp.add(p);
		}

		return lp;
	}
	
	private static void readConstraints(Workbook w) {
		int ydiv = 2;
		int ycmx = 3;
		int ndim = Dimension.getNbDims();
	    Sheet s = w.getSheet(0);
	    for(int x=0;x<ndim;x++){
	    	Dimension d = Dimension.allDimensions.get(x);
	    	// Row 2 holds the diversity and row 3 the common max.
	    	int cmax = Integer.parseInt(s.getCell(x+1, ycmx).getContents());
	    	int diversity = Integer.parseInt(s.getCell(x+1, ydiv).getContents());
	    	System.out.println("cM="+cmax+", div="+diversity);
	    	d.setCommonMax(cmax);
	    	d.setDiversity(diversity);
	    }

	    if(w.getNumberOfSheets()>1){
	    	s = w.getSheet(1);
	    	int nCol = s.getColumns();
		    int nRow = s.getRows();
		    // The second sheet is read only when it has at least 4 columns and 2 rows. Row 0 is
		    // skipped, and each later row gives dimension name, value name, min and max. A
		    // non-numeric min or max throws NumberFormatException.
		    if(nCol>=4 && nRow >=2) {
		    	for(int y=1; y<nRow; y++){
		    		String dimName = s.getCell(0, y).getContents();
		    		String vName = s.getCell(1, y).getContents();
		    		int min = Integer.parseInt(s.getCell(2, y).getContents());
		    		int max = Integer.parseInt(s.getCell(3,y).getContents());
		    		Dimension d = Dimension.getDimension(dimName);
		    		System.out.println(dimName+"/"+vName+" bounded by ["+min+","+max+"]");
		    		if(d==null){
		    			System.err.println("Dimension "+dimName+" is unknown");
		    			continue;
		    		}
		    		int vi = d.getValueIndex(vName, false);
		    		if(vi==-1){
		    			System.err.println("Value "+vName+" is unknown");
		    			continue;
		    		}
		    		d.setMin(vi, min);
		    		d.setMax(vi, max);
		    	}
		    }
	    }
	}
}
