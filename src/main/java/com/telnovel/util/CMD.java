package com.telnovel.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs a command line and gives back what it printed, one line per output line.
 */
public final class CMD {

    public static String doExec(String command) throws IOException, InterruptedException {
        Process process = Runtime.getRuntime().exec(command);
        StringBuilder result = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line).append('\n');
            }
        } finally {
            reader.close();
        }
        process.waitFor();
        return result.toString();
    }
}
