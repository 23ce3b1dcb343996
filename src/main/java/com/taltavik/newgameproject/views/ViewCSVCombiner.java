/*
 * Merges config files into one combined CSV and reads it back during construction. It empties
 * CombinedCSV.csv and walks Configs/ recursively, appending each file between marker lines and
 * recording its path. It then parses the combined file into one key-to-value dictionary per block,
 * keyed by the header path, and prints a summary for each recorded path. The order is fixed: the
 * scan must finish before the parse, and the summaries join csvPaths from the scan with csvData
 * from the parse.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;

import java.io.IOException;

public class ViewCSVCombiner extends GameView {
    public boolean deallocating = false;
    public ArrayList<String> csvPaths;
    public String outputFileName;
    public DictionaryKeyValue<String, DictionaryKeyValue<String, String>> csvData;
    public FileHandle combinedWriter;

    public ViewCSVCombiner() {
        this.screenType = 521;
        this.csvPaths = new ArrayList();
        this.outputFileName = "CombinedCSV.csv";
        this.csvData = new DictionaryKeyValue();
        this.combinedWriter = new FileHandle(this.outputFileName);
        // Writing an empty string without append truncates the file, so blocks from an earlier run
        // are not parsed again.
        this.combinedWriter.writeString("", false);
        scanConfigs("Configs/");
        parseCombinedCsv();
        printCsvSummaries();
    }

    // Reads back the combined file; each block runs from the ### marker to the *** marker,
    // starting with a "Path;" line followed by key;value lines.
    public final void parseCombinedCsv() {
        String content = null;
        try {
            content = LoadResources.readTextFile(this.outputFileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Carriage returns are stripped so CRLF files leave no "\r" at the end of values. If the
        // read failed, content is still null here and this call throws NullPointerException.
        String[] lines = Utility.splitString(content.replace("\r", "").trim(), "\n");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].contains("=====###=====")) {
                int headerIndex = i + 1;
                // Takes the second field of the header line, so "Path;Configs/orc.csv" gives
                // "Configs/orc.csv".
                String path = Utility.split(lines[headerIndex], ";")[1];
                DictionaryKeyValue values = new DictionaryKeyValue();
                // Advances one line per pass until a "*** " end marker line is found; a block
                // without an end marker runs past the array and throws. The outer for loop then
                // resumes after that marker.
                while (true) {
                    i = headerIndex + 1;
                    if (lines[i].contains("=====***=====")) {
                        break;
                    }
                    // Lines starting with "//" are skipped as comments.
                    if (!lines[i].startsWith("//")) {
                        String[] parts = Utility.split(lines[i], ";");
                        // Needs at least two fields and a non-empty key: "speed;5;x" stores
                        // speed=5, while ";5" and "speed" are dropped.
                        if (parts.length > 1 && !parts[0].equals("")) {
                            String key = parts[0];
                            String value = parts[1];
                            // Drops an inline comment: "hp;10 // base" stores "10". Values without
                            // "//" are stored untrimmed.
                            if (value.contains("//")) {
                                value = Utility.split(value, "//")[0].trim();
                            }
                            values.put(key, value);
                        }
                    }
                    headerIndex = i;
                }
                this.csvData.put(path, values);
            }
        }
    }

    public final void printCsvSummaries() {
        for (int i = 0; i < this.csvPaths.size(); i++) {
            String path = this.csvPaths.get(i);
            // 47 and 46 are the character codes of '/' and '.', so "Configs/orc.csv" prints as
            // "orc". If the first '.' comes before the last '/', substring throws.
            Debug.print(path.substring(path.lastIndexOf(47) + 1, path.indexOf(46)) + " ->" + getCsvData(path));
        }
    }

    @Override
    public void onPointerDragged(int i, int i2, int i3) {
    }

    @Override
    public void onCommand(int i, int i2, String[] strArr) {
    }

    @Override
    public void onTextMessage(int i, String str) {
    }

    @Override
    public void deallocate() {
        updateSubViews();
        DeallocateStatic.deallocate();
    }

    // Folders are walked recursively; every file is appended to the combined output.
    public final void collectCsvFiles(String path) {
        // The caller's path must end in "/", since child names are appended directly, as in
        // "Configs/" plus "orc.csv".
        FileHandle file = new FileHandle(path);
        if (file.isDirectory()) {
            String[] entries = LoadResources.listFiles(path);
            for (int i = 0; i < entries.length; i++) {
                // Names with a dot are treated as files and get no trailing slash; all others get
                // "/" appended. The recursive call still checks isDirectory itself.
                if (entries[i].contains(".")) {
                    entries[i] = path + entries[i];
                } else {
                    entries[i] = path + entries[i] + "/";
                }
                collectCsvFiles(entries[i]);
            }
            return;
        }
        // Written before the path is recorded, so csvPaths order matches block order in the
        // combined file.
        writeCsvEntry(file);
        this.csvPaths.add(path);
    }

    public final void scanConfigs(String startPath) {
        collectCsvFiles(startPath);
    }

    public final DictionaryKeyValue<String, String> getCsvData(String file) {
        return this.csvData.get(file);
    }

    public final void writeCsvEntry(FileHandle file) {
        // Each block is the start marker, a "Path;" header, the file text, and the end marker.
        this.combinedWriter.writeString("=====###=====\n", true);
        this.combinedWriter.writeString("Path;" + file.path() + "\n", true);
        // The extra newline keeps the end marker on its own line when the file lacks a trailing
        // newline.
        this.combinedWriter.writeString(file.readString() + "\n", true);
        this.combinedWriter.writeString("=====***=====\n", true);
    }

    @Override
    public void onKeyPressed(int i, int i2) {
    }

    @Override
    public void onPointerPressed(int i, int i2, int i3) {
    }

    @Override
    public void onKeyUp(int i, int i2) {
    }

    @Override
    public void onPointerReleased(int i, int i2, int i3) {
    }

    @Override
    public void onTouchMoved(int i, int i2) {
    }

    @Override
    public void onRender(PolygonSpriteBatch graphics) {
    }

    @Override
    public void onRenderAlpha(PolygonSpriteBatch graphics, float f) {
    }

    @Override
    public void onRender3D(ModelBatch shapes) {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void updateSubViews() {
        // Guard so a nested call during teardown does nothing; the list is cleared before the
        // references are dropped.
        if (!this.deallocating) {
            this.deallocating = true;
            if (this.csvPaths != null) {
                this.csvPaths.clear();
            }
            this.csvPaths = null;
            this.combinedWriter = null;
            this.csvData = null;
            this.deallocating = false;
        }
    }
}
