/*
 * Runs the solver test harness over every .xls workbook in the rondoInstances directory, one
 * instance at a time. For each workbook, buildModel has XLReader turn the sheet into a Dispatcher,
 * which then posts the model into the harness's problem. checkSolution asserts nothing, so an
 * instance fails only on an exception.
 */
package galneren.test.advanced;

import choco.AbstractProblem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import jxl.Workbook;
import jxl.read.biff.BiffException;

import galneren.test.FileTestCase;
import galneren.test.advanced.tablemaker.Dispatcher;
import galneren.test.advanced.tablemaker.SimpleOutput;
import galneren.test.advanced.tablemaker.XLReader;

public class RondoTestCase extends FileTestCase {

    public void checkSolution(boolean solved, AbstractProblem problem) {
    }

    /**
     * Sets the directory field inherited from FileTestCase before each test.
     */
    public void setUp() {
        DIRECTORY = "rondoInstances";
    }

    /**
     * currentInstance is the workbook file being handled, so each instance is reported under its
     * file name.
     */
    public String getTestName() {
        return currentInstance.getName();
    }

    public String getProblemName() {
        return getTestName();
    }

    public void testStrategies() {
        // Only files ending in ".xls" are handled.
        handle(new File(getDirectory()), ".xls");
    }

    public void buildModel(AbstractProblem problem) {
        // try-with-resources closes the stream on every path, including the caught exceptions.
        try (FileInputStream in = new FileInputStream(currentInstance)) {
            Workbook w = Workbook.getWorkbook(in);
            Dispatcher dispatcher = XLReader.createDispatcher(w, new SimpleOutput() {
                public void addMessage(String message) {
                    System.out.println("#### " + message);
                }
            });
            // The dispatcher keeps what it read, so the workbook can be closed here.
            w.close();
            // The harness's problem is given to the dispatcher before building, so the model is
            // posted into the problem the harness solves.
            dispatcher.problem = problem;
            dispatcher.buildModel();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (BiffException e) {
            e.printStackTrace();
        }
    }


}
