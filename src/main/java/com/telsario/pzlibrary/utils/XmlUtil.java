/*
 * Writes a string map as child elements of a data root in a UTF-8 file under external storage, and
 * reads chosen keys back with a pull parser. Both directions catch and print errors: a failed read
 * returns whatever was collected before the error, and a failed write only prints the exception.
 * Values written by createXML come back from readXML unchanged, and null values come back as empty
 * strings.
 */
package com.telsario.pzlibrary.utils;

import android.os.Environment;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在SD卡上读写简单的键值XML文件，如 &lt;data&gt;&lt;username&gt;..&lt;/username&gt;&lt;/data&gt;
 */
public class XmlUtil {

    private static final String ROOT = "data";

    private static File getFile(String dir, String fileName) {
        // dir is appended to the storage path as text, so it needs its own leading separator:
        // "/app" gives <root>/app.
        return new File(Environment.getExternalStorageDirectory() + dir, fileName);
    }

    /**
     * 读取dir（相对SD卡根目录）下fileName中keys对应的值；文件不存在或读取失败时返回空Map
     */
    public static Map<String, String> readXML(String dir, String fileName, String[] keys) {
        Map<String, String> data = new HashMap<String, String>();
        File file = getFile(dir, fileName);
        // A missing file returns the empty map without opening anything.
        if (!file.exists()) {
            return data;
        }
        List<String> keyList = Arrays.asList(keys);
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                // Only elements whose names are in keys are read, at any depth in the document.
                if (type == XmlPullParser.START_TAG && keyList.contains(parser.getName())) {
                    String key = parser.getName();
                    // nextText reads the element's text and moves to its end tag. A repeated key
                    // keeps the last value, and an element that contains child elements throws,
                    // which ends the read with the entries gathered so far.
                    data.put(key, parser.nextText());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
        }
        return data;
    }

    /**
     * 把map写成dir（相对SD卡根目录）下的fileName，目录不存在时创建，已有文件被覆盖
     */
    public static void createXML(String dir, String fileName, Map<String, String> map) {
        File file = getFile(dir, fileName);
        // getParentFile is non-null here because getFile always builds the file with a parent
        // path.
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            // Opening the stream truncates any old file, so a failure later on leaves it holding
            // only part of the document.
            out = new FileOutputStream(file);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            // The true argument writes standalone='yes' into the XML declaration.
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, ROOT);
            // Entries are written in the map's iteration order; readXML does not depend on that
            // order.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // Keys become tag names, so a key that is not a valid XML name makes the
                // serializer throw.
                serializer.startTag(null, entry.getKey());
                serializer.text(entry.getValue() != null ? entry.getValue() : "");
                serializer.endTag(null, entry.getKey());
            }
            serializer.endTag(null, ROOT);
            // endDocument flushes the serializer before the stream is closed.
            serializer.endDocument();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
