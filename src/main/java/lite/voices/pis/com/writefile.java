/*
 * Writes and reads small text files in three places: the app's private storage through a Context,
 * arbitrary File paths, and folders under external storage. Failures never reach the caller; they
 * are swallowed or printed as stack traces. Reading private files goes through read and then
 * nullconv, which cleans up the fixed-size buffer result. The methods share no state, so they can
 * be called in any order.
 */
package lite.voices.pis.com;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class writefile {

    static void write(String path, String data, Context ct){
        OutputStreamWriter ow=null;
        FileOutputStream fos=null;
        try{
            // MODE_PRIVATE replaces any existing file of that name, so each call leaves only the
            // new data.
            fos= ct.openFileOutput(path, Context.MODE_PRIVATE);
            ow=new OutputStreamWriter(fos);
            ow.write(data);
            ow.flush();
        } catch (Exception e) {

        }finally {
            try {
                if (ow != null) {
                    ow.close();
                }
                if (fos != null) {
                    fos.close();
                }
            }catch (IOException i){

            }
        }
    }
    static void write_app(String path, String data, Context ct){
        OutputStreamWriter ow=null;
        FileOutputStream fos=null;
        try{
            // MODE_APPEND adds to the end of the file and creates the file if it is missing.
            fos= ct.openFileOutput(path, Context.MODE_APPEND);

            ow=new OutputStreamWriter(fos);
            ow.write(data);
            ow.flush();
            ow.close();
        } catch (Exception e) {

        }finally {
            try {
                if (ow != null) {
                    ow.close();
                }
            }catch (IOException i){

            }
        }
    }

    public static void write_append(File path, String data,boolean newline){
        BufferedWriter ow=null;
        try{
            // Text is encoded as windows-1252, and the encoder replaces characters outside that
            // set with '?'. Opening with append=true keeps the existing content.
            ow=new BufferedWriter(new OutputStreamWriter( new FileOutputStream(path, true),"windows-1252"));
            ow.write(data);
            // When newline is set, a '\n' follows the data.
            if(newline) {
                ow.write("\n");
            }
            ow.flush();
            ow.close();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if (ow != null) {
                    ow.close();
                }
            }catch (IOException i){

            }
        }
    }

    public static void write_noappend(File path, String data,boolean newline){
        BufferedWriter ow=null;
        try{
            // Passing false truncates the file first, so this overwrites where write_append adds.
            ow=new BufferedWriter(new OutputStreamWriter( new FileOutputStream(path, false),"windows-1252"));
            ow.write(data);
            if(newline) {
                ow.write("\n");
            }
            ow.flush();
            ow.close();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if (ow != null) {
                    ow.close();
                }
            }catch (IOException i){

            }
        }
    }

    public static String read(String path, Context ct){
        InputStreamReader ir=null;
        FileInputStream fis=null;
        String out = null;
        try{
            fis=ct.openFileInput(path);
            ir=new InputStreamReader(fis);
            // reads at most the first 300 characters
            char input[] = new char[300];
            ir.read(input);
            // For a file holding "abc", the String has 'a','b','c' followed by 297 NUL chars.
            // nullconv's trim strips those because they are at or below ' ', so the result is
            // "abc".
            out = new String(input);
        } catch (Exception e) {
            // A missing file or read error yields "", the same as an empty file.
            out = "";
        }finally {
            try {
                if (ir != null) {
                    ir.close();
                }
                if (fis != null) {
                    fis.close();
                }
            }catch (IOException i){

            }

        }

        return nullconv(out);
    }

    /**
     * Maps null, the literal text "null" and blank strings to "". Anything else comes back
     * trimmed, so " x " becomes "x".
     */
    public static String nullconv(String s){
        String o="";
        if(s==null || s.equals("null") || s.trim().equals("")){
            o="";
        }else{
            o = s.trim();
        }
        return o;
    }

    static void writeToSDFile(String path, String filename,String data){

        File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + path);


        // The result of mkdirs is ignored. If the folder can't be made, the FileOutputStream below
        // throws and only a stack trace is printed.
        root.mkdirs();
        File file = new File(root, filename);
        try {

            FileOutputStream fOut = new FileOutputStream(file);
            PrintWriter pout = new PrintWriter(fOut);
            // println appends the platform line separator after the data, and the file is
            // overwritten each time.
            pout.println(data);
            pout.flush();
            pout.close();
            fOut.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private StringBuilder readRaw(String path, String filename){
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + path, filename);
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            // readLine drops each line terminator and '\n' is appended instead, so "\r\n" endings
            // become '\n' and the text always ends with '\n' when it is non-empty.
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        }
        catch (IOException e) {
        }

        return text;
    }
}
