/*
 * Reads a comma-separated file into WebSearchProperty entries and writes them as pretty-printed
 * JSON. parse must run before convert for the output to hold entries; with nothing parsed, convert
 * writes an empty JSON array. Read and write errors are logged at SEVERE and rethrown.
 */
package jp.elvera.ui.datamanager;

import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import jp.elvera.ui.analysis.WebSearchProperty;

import org.apache.commons.lang3.StringUtils;

public class WebSearchConverter {

    private final static Logger LOGGER = Logger.getLogger(WebSearchConverter.class.getName());
    private final File source;
    /**
     * Filled by parse and never cleared, so parsing twice appends the entries again.
     */
    private final List<WebSearchProperty> list = new ArrayList<>();

    public final static String WEB_SEARCH_CSV_FILENAME = "search.csv";
    public final static String REGION_WEB_SEARCH_CSV_FILENAME = "searchRegion.csv";

    public WebSearchConverter(File source) {
        this.source = source;
    }

    public File getSource() {
        return source;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public void parse() throws IOException {
        File file = getSource();
        try(BufferedReader br = new BufferedReader(new FileReader(file))) {
            // Blank lines are skipped; the -1 limit keeps trailing empty fields, so "a," gives two
            // columns and passes the check, while a line without a comma is dropped; columns after
            // the second are ignored.
            list.addAll(br.lines()
                    .filter(line -> !StringUtils.isEmpty(line))
                    .map(line -> line.split(",", -1))
                    .filter(columns -> 2 <= columns.length)
                    .map(columns -> new WebSearchProperty(StringUtils.trim(columns[0]), StringUtils.trim(columns[1]), ""))
                    .collect(Collectors.toList())
            );
        } catch (FileNotFoundException e) {
            // Caught before IOException because FileNotFoundException is a subclass; both are
            // rethrown after logging.
            LOGGER.log(Level.SEVERE, file + " is not found.", e);
            throw e;
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Failed to read " + file + ".", e);
            throw e;
        }
    }

    public void convert(File file) throws IOException {
        try(BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
            // FileWriter replaces any existing content of the file.
            bw.write(new GsonBuilder().setPrettyPrinting().create().toJson(list));
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Failed to write " + file + ".", e);
            throw e;
        }
    }
}
