package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileUtil {
    private static FileConnection conn;

    public static FileConnection open(String path) throws IOException {
        return (FileConnection) Connector.open("file:///" + path);
    }

    /** Reads a stream to its end: a resource stream's available() need not count all of it. */
    public static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        int n;
        while ((n = is.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    public static boolean exists(String path) {
        try {
            // A path that cannot even be opened also reports false.
            conn = (FileConnection) Connector.open("file:///" + path);
            boolean ret = conn.exists();
            conn.close();
            return ret;
        } catch (Exception e) {
            return false;
        }
    }

    public static long fileSize(String path) {
        try {
            conn = (FileConnection) Connector.open("file:///" + path);
            long size = conn.fileSize();
            conn.close();
            return size;
        } catch (Exception e) {
            // -1 stands for any failure, including a path that cannot be opened.
            return -1L;
        }
    }

    public static void deleteContents(String path) {
        try {
            conn = (FileConnection) Connector.open("file:///" + path);
            // The true flag includes hidden entries; names come back relative, so path must end
            // with "/" for the concatenation below to name a child.
            Enumeration files = conn.list("*.*", true);
            // The catch sits outside the loop, so the first entry that fails to delete stops the
            // removal of all the rest.
            while (files.hasMoreElements()) {
                FileConnection file = (FileConnection) Connector.open("file:///" + path + files.nextElement());
                // Read-only entries are made writable first so delete can remove them.
                if (!file.canWrite()) {
                    file.setWritable(true);
                }
                file.delete();
                file.close();
            }
        } catch (Exception e) {
        }
    }

    public static void delete(String path, boolean alt) {
        try {
            conn = (FileConnection) Connector.open("file:///" + path);
            if (!conn.canWrite()) {
                conn.setWritable(true);
            }
            conn.delete();
            conn.close();
        } catch (Exception e) {
        }
    }

    public static void mkdir(String path) {
        try {
            conn = (FileConnection) Connector.open("file:///" + path);
            conn.mkdir();
            conn.close();
        } catch (Exception e) {
        }
    }

    /**
     * Reads the whole source into one array sized by fileSize, so the entire file is held in
     * memory; an existing destination is truncated to zero length rather than created again.
     */
    public static void copy(String src, String dest) throws Exception {
        try {
            FileConnection srcConn = (FileConnection) Connector.open("file:///" + src);
            FileConnection destConn = (FileConnection) Connector.open("file:///" + dest);
            InputStream is = srcConn.openInputStream();
            if (destConn.exists()) {
                destConn.truncate(0L);
            } else {
                destConn.create();
            }
            OutputStream os = destConn.openOutputStream();
            byte[] data = new byte[(int) srcConn.fileSize()];
            new DataInputStream(is).readFully(data);
            os.write(data);
            is.close();
            os.close();
            srcConn.close();
            destConn.close();
        } catch (Exception e) {
            throw e;
        }
    }
}
