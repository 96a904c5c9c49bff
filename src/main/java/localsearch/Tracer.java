/*
 * Writes an "iteration cost" trace to a file named after the instance and the soft flag, with each
 * iteration shifted by offset. print counts its calls and writes only on every k-th call or when
 * forced, and close flushes and closes the writer.
 */
package localsearch;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Tracer {
	
	public BufferedWriter bw;
	public int offset = 0;
	public int avg = 5;
	public int cpt = 0;
	public boolean soft= false;
	public Tracer(String nameInst, boolean soft, int offset) {
		this.soft= soft;
		try {
			bw = new BufferedWriter(new FileWriter(new File(nameInst+"_"+soft+".dat")));
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.offset = offset;
	}
	public Tracer(String nameInst, boolean soft) {
		this(nameInst, soft,0);
	}
	public void print(int cost, int iter, boolean forcep) {
		try {
			cpt++;
			int k;
			// soft traces are sampled less often
			if(soft) k=1000; else k=10;
			if( cpt%k==0|| forcep)
			{
				bw.write((iter+offset)+" "+cost);
				bw.newLine();
				// Resetting to 1 rather than 0 spaces later writes k-1 calls apart, so with k=10
				// they land on calls 10, 19 and 28; a forced write also restarts this count.
				cpt=1;
			}
			bw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void print(int cost, int iter) {
		print(cost, iter,false);
	}
	public void close(){
		try {
			bw.flush();
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
