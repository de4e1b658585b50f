/*
 * Reads the first sheet of an xls or xlsx workbook row by row and turns each row's cells into
 * strings. startReadLines opens the workbook and keeps a row iterator that hasNextLine and
 * nextLineSplitted share, and close releases both. Counting lines walks the whole sheet through
 * that same state, so it must be done before reading starts.
 */
package com.drarotro.easycapture.core.services.accounting.aimport.importer.csv;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.NumberToTextConverter;
import org.apache.poi.xssf.usermodel.XSSFCell;

public class OBExcelFileReader implements IOBFileReader {

    private final File file;
    private Iterator<Row> rowIterator;
    private Workbook workbook;
    /**
     * Cached row count, where zero means not counted yet, so an empty sheet is counted again on
     * every call.
     */
    private long nbLines = 0;

    public OBExcelFileReader(final File pFile) {
        file = pFile;
    }

    @Override
    public long getNBLines() {
        calculateNBLines();
        return nbLines;
    }

    // TODO trouver une facon de compter le nombre de ligne avec le moin de charge possible
    private void calculateNBLines() {
        if (nbLines <= 0 && file != null) {
            startReadLines();
            while (hasNextLine()) {
                rowIterator.next();
                nbLines++;
            }
            close();
        }
    }

    @Override
    public void startReadLines() {
        if (file == null) {
            return;
        }
        try {
            workbook = WorkbookFactory.create(file);

            Sheet sheet = workbook.getSheetAt(0);
            // Get iterator to all the rows in current sheet
            rowIterator = sheet.rowIterator();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasNextLine() {
        return rowIterator != null && rowIterator.hasNext();
    }

    @Override
    public String[] nextLineSplitted(String parsedSeparator) {
        if (!hasNextLine()) {
            return new String[0];
        }

        Row row = rowIterator.next();
        final ArrayList<String> cells = new ArrayList<>();
        Iterator<Cell> cellIterator = row.cellIterator();
        cellIterator.forEachRemaining(c -> cells.add(getCellValue(c)));
        return cells.toArray(new String[0]);
    }

    /**
     * Formula, blank and error cells give an empty string, and so does any exception raised while
     * reading a cell.
     */
    private String getCellValue(final Cell c) {
        try {
            switch (c.getCellType()) {
                case STRING:
                    return c.getStringCellValue();
                case NUMERIC:
                    // Numeric cells return the stored raw text rather than the formatted display
                    // value: an xlsx cell's raw value, an xls cell's number as Excel writes it.
                    return c instanceof XSSFCell xssfCell ? xssfCell.getRawValue() : NumberToTextConverter.toText(c.getNumericCellValue());
                case BOOLEAN:
                    return Boolean.toString(c.getBooleanCellValue());
            }
            return "";
        }catch(Exception e){
            return "";
        }
    }

    @Override
    public void close() {
        if (workbook == null) {
            return;
        }
        try {
            workbook.close();
        } catch (IOException e) {
        }
        // Clearing both fields makes hasNextLine return false until startReadLines runs again.
        // Errors from closing the workbook are ignored.
        workbook = null;
        rowIterator = null;
    }

    @Override
    public void deleteFile() {
        if (file != null) {
            file.delete();
        }
    }
}
