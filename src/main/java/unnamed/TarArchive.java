/*
 * Reads and writes flat tar archives of theme files in 512-byte blocks. extractTar loads the whole
 * archive into memory, walks header and data block pairs, and writes each entry into the target
 * folder under its bare file name. packTar writes a ustar header plus padded data for each
 * non-empty file directly inside a folder, then ends with one zero block. Both methods log
 * failures instead of throwing; extractTar also returns 0 on failure and 1 on success.
 */
package unnamed;

import nortalin.TEA2M;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.file.FileConnection;

public final class TarArchive
{
	/**
	 * ASCII '0' digits used to pre-fill numeric header fields; the count of bytes copied sets each
	 * field's width.
	 */
	private static final byte[] octalZeros = "0000000".getBytes();
	private static final byte[] sizeZeros = "00000000000".getBytes();
	/**
	 * Eight spaces placed in the checksum field before summing, as the tar checksum rule requires.
	 */
	private static final byte[] checksumSpaces = ("        ").getBytes();
	private static final byte[] ustarMagic = "ustar".getBytes();

	public static int extractTar(String tarPath, String path)
	{
		if (!path.endsWith("/")) path += "/";
		try
		{
			if (!FileUtil.exists(path))
			{
				FileUtil.mkdir(path);
			}

			FileConnection tarFile;
			InputStream tar = (tarFile = FileUtil.open(tarPath)).openInputStream();
			// The whole archive is read into one array, so its size must fit in memory and in an
			// int.
			byte[] tarData = new byte[(int) tarFile.fileSize()];
			int index = 0;
			new DataInputStream(tar).readFully(tarData);

			int size;
			String name;
			int slash;
			byte[] tmpHeader = new byte[512];
			FileConnection currentFile = null;

			while(index < tarData.length)
			{
				System.arraycopy(tarData, index, tmpHeader, 0, 512);
				index += 512;

				// A header whose first byte is zero marks the end-of-archive block.
				if (tmpHeader[0] == 0) break;

				// entry name without its directory part
				name = new String(tmpHeader, 0, 100).trim();
				// Directory parts are dropped, so all entries land flat in path; "theme/bg.png"
				// becomes "bg.png".
				if ((slash = name.lastIndexOf('/')) != -1) name = name.substring(slash + 1);
				// Any entry whose name ends in "xml" is written as Theme.xml.
				if (name.endsWith("xml")) name = "Theme.xml";

				// size field is octal
				size = Integer.parseInt(new String(tmpHeader, 124, 11).trim(), 8);

				// Existing files are truncated to zero length so the new content replaces the old.
				if (!(currentFile = FileUtil.open(path + name)).exists())
				{
					currentFile.create();
				} else {
					currentFile.truncate(0);
				}

				OutputStream s = currentFile.openOutputStream();
				s.write(tarData, index, size);
				// Moves to the next 512-byte boundary: a 700-byte entry starting at 512 ends at
				// 1212, and index moves on to 1536.
				index += size;
				// data is padded to a 512-byte block
				if (index % 512 != 0) index += 512 - index % 512;

				s.close();
				currentFile.close();
			}
			tar.close();
			tarFile.close();

			currentFile = null;
			return 1;
		} catch (Exception ex) {
			TEA2M.prt(ex.getClass().getName());
			return 0;
		}
	}

	public static void packTar(String tarPath, String sourceDir)
	{
		try {
			FileConnection tarDir = FileUtil.open(sourceDir);
			FileConnection tarFile = FileUtil.open(tarPath);
			FileConnection fc = null;

			if (!tarFile.exists())
			{
				tarFile.create();
			} else {
				tarFile.truncate(0);
			}

			OutputStream tar =  tarFile.openOutputStream();
			InputStream tmpInput;

			byte[] fileData;
			byte[] tmpHeader;
			int fileLength;
			String fileName;

			Enumeration fileList = tarDir.list();

			while(fileList.hasMoreElements())
			{
				fileName = (String) fileList.nextElement();
				// log.txt in the source folder is never packed.
				if (fileName.equals("log.txt")) continue;

				fc = FileUtil.open(sourceDir + fileName);

				// Empty files are skipped and get no header.
				if ((fileLength = (int)fc.fileSize()) > 0)
				{
					tmpInput = fc.openInputStream();
					fileData = new byte[fileLength];
					new DataInputStream(tmpInput).readFully(fileData);

					// ustar header: name, mode, uid, gid, size, mtime, checksum, type flag, magic
					tmpHeader = new byte[512];
					// The name field occupies bytes 0 to 99 of the header.
					System.arraycopy(fileName.getBytes(), 0, tmpHeader, 0, fileName.length());

					// Mode, uid and gid fields at 100, 108 and 116 get seven '0' digits each.
					System.arraycopy(octalZeros, 0, tmpHeader, 100, 7);
					System.arraycopy(octalZeros, 0, tmpHeader, 108, 7);
					System.arraycopy(octalZeros, 0, tmpHeader, 116, 7);

					// Size at 124 and mtime at 136 get eleven '0' digits each.
					System.arraycopy(sizeZeros, 0, tmpHeader, 124, 11);
					System.arraycopy(sizeZeros, 0, tmpHeader, 136, 11);

					System.arraycopy(checksumSpaces, 0, tmpHeader, 148, 8);
					System.arraycopy(ustarMagic, 0, tmpHeader, 257, 5);

					// Type flag '0' marks a regular file.
					tmpHeader[156] = '0';

					String octalLength = Integer.toOctalString(fileLength);
					// Right-aligns the octal length in the size field: 700 bytes is "1274",
					// written at 131 to 134, so the field reads "00000001274".
					System.arraycopy(octalLength.getBytes(), 0, tmpHeader, 135 - octalLength.length(), octalLength.length());

					// checksum is summed with the checksum field filled with spaces
					String octalChecksum = Integer.toOctalString(tarChecksum(tmpHeader));
					System.arraycopy(octalZeros, 0, tmpHeader, 148, 7);
					System.arraycopy(octalChecksum.getBytes(), 0, tmpHeader, 155 - octalChecksum.length(), octalChecksum.length());
					tmpHeader[155] = '\0';

					try{
						tar.write(tmpHeader);
					} catch (Exception ignored){}
	
					// Data is padded with zeros to a whole 512-byte block.
					if ((fileData.length % 512) == 0)
					{
						tar.write(fileData);
					} else {
						tar.write(fileData);
						tar.write(new byte[512 - (fileData.length % 512)]);
					}
					tmpInput.close();
				}
				fc.close();
				fc = null;
				fileData = null;
			}
			// One zero block ends the archive; extractTar stops at such an empty header.
			tar.write(new byte[512]);
			tar.close();

			tar = null;
			tarFile.close();
			tarFile = null;
			tarDir.close();
			tarDir = null;
		} catch (Exception ex)
		{
			TEA2M.prt("Pack error " + ex.toString());
		}
	}

	/**
	 * Adds all 512 header bytes as Java byte values; packTar fills the checksum field with spaces
	 * before calling it.
	 */
	private static int tarChecksum(byte[] tarHeader)
	{
		int checksum = 0;
		for (int i = 0; i < 512; i++)
		{
			checksum += tarHeader[i];
		}
		return checksum;
	}
}
