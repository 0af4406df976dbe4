/*
 * Keeps a key-value file under the SDK storage directory: open loads it, put and get work on the
 * in-memory copy with keys and values passed through StringCodec, and save writes the copy back.
 * If the file can't be created, or is deleted later, the store turns inert: put and save do
 * nothing and get returns the default.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 *  简单的保存属性的类
 */
public class PropertiesStore {
    private Properties properties;
    private String path;

    private PropertiesStore() {
    }

    public static PropertiesStore open(String filename) {
        PropertiesStore store = new PropertiesStore();

        // open("user") and open("user.properties") both resolve to user.properties.
        if (!filename.endsWith(".properties")) filename += ".properties";
        File file = new File(Sdk.getOptions().getStorageDir(), filename);

        if (FileUtils.ensureFile(file)) {
            store.properties = loadProperties(file);
            store.path = file.getAbsolutePath();
        }
        return store;
    }

    /**
     * Any read error is printed and swallowed, so the result may be empty but is never null.
     */
    public static Properties loadProperties(File file) {
        Properties properties = new Properties();

        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            properties.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return properties;
    }

    public static void saveProperties(File file, Properties properties) {
        FileOutputStream out = null;
        try {
            // Only an existing file is rewritten; save makes sure it exists first.
            if (file.exists()) {
                out = new FileOutputStream(file);
                properties.store(out, "");
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isReady() {
        return properties != null && !TextUtils.isEmpty(path)
                && new File(path).exists();
    }

    public PropertiesStore put(String name, Object value) {
        // Values are stored through String.valueOf, so null becomes "null"; nothing reaches disk
        // until save.
        if (isReady()) properties.put(StringCodec.encode(name), StringCodec.encode(String.valueOf(value)));
        return this;
    }

    public String get(String name, String defaultValue) {
        // The name is encoded the same way as in put, so the lookup matches.
        if (isReady() && properties.containsKey(StringCodec.encode(name))) {
            return StringCodec.decode(properties.getProperty(StringCodec.encode(name)));
        }
        return defaultValue;
    }

    public void save() {
        if (!isReady()) return;

        File file = new File(path);
        if (FileUtils.ensureFile(file)) saveProperties(file, properties);
    }
}
