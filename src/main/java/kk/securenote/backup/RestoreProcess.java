/*
 * Restores notes from a numbered backup zip in the EasyNoteBackup folder. doRestoreProcess unpacks
 * the archive into a folder named after it and reads the serialized BackUpObject from the config
 * file. For each listed note whose file is not already in the notes folder, it inserts a notesdata
 * row and writes the note file; notes already present are counted and left alone. The extraction
 * folder is deleted afterwards and a short status message is returned.
 */
package kk.securenote.backup;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kk.securenote.fileutils.ReadFile;
import kk.securenote.fileutils.WriteFile;
import kk.securenote.ui.NotesListBean;
import kk.securenote.utility.Common;
import kk.securenote.utility.DBCommunicator;
import kk.securenote.utility.DeleteDir;

public class RestoreProcess {

    DBCommunicator dbcom;
    WriteFile wf;
    ReadFile rf;

    public RestoreProcess(Context context) {
        dbcom = new DBCommunicator(context);
        wf = new WriteFile();
        rf = new ReadFile();
    }

    /**
     * Example: for "EasyNoteBackup3.zip", deCompressZip unpacks into
     * .../EasyNoteBackup/EasyNoteBackup3 and the lines below rebuild the same path by dropping the
     * extension, so both must derive the folder name the same way.
     */
    public String doRestoreProcess(String fileName) {
        String filePath = Environment.getExternalStorageDirectory() + "/EasyNoteBackup/" + fileName;
        String extractPath = Environment.getExternalStorageDirectory() + "/EasyNoteBackup";
        deCompressZip(filePath, extractPath);
        int index = fileName.lastIndexOf(".");
        String folderName = fileName.substring(0, index);
        extractPath += "/" + folderName;
        BackUpObject backupObject = readBackupData(extractPath + "/" + "EasyNoteBackup.config");
        int restoredFilesOldCount = 0;
        String response;
        if (backupObject != null) {
            Log.i("RestoreProcess", "@@@@@@@@@@ " + backupObject.getDeviceId());
            Log.i("RestoreProcess", "@@@@@@@@@@ " + backupObject.getNotesList().size());
            for (NotesListBean data : backupObject.getNotesList()) {
                // the note goes back into the notes folder, whatever folder the backup names
                String notePath = Common.systemPath + "/" + new File(data.getFilepath()).getName();
                // An existing file with the same name is never overwritten; it is only counted in
                // restoredFilesOldCount.
                File alreadyExisted = new File(notePath);
                if (!alreadyExisted.exists()) {
                    File notesFile = new File(data.getFilepath());
                    // Content comes from the flat extraction folder by bare file name, matching
                    // how BackUpProcess.zipFiles named the entries.
                    String notesFileContent = rf.getFileContent(extractPath + "/" + notesFile.getName());
                    Log.i("RestoreProcess", "@@@@@@@@@@ " + notesFileContent);

                    ContentValues values = new ContentValues();
                    values.put("filepath", notePath);
                    values.put("title", data.getTitle());
                    values.put("dateandtime", data.getDatetime());
                    // the favorite column stores 0 for favourite notes
                    values.put("favorite", !data.isFavorite() ? 1 : 0);

                    dbcom.insertValues(values, "notesdata");

                    new File(Common.systemPath).mkdirs();
                    wf.WriteFileContent(notePath, notesFileContent);
                } else {
                    restoredFilesOldCount += 1;
                }
            }

            if (restoredFilesOldCount > 0) {
                response = "Restore succeeded, " + restoredFilesOldCount + " already exist(s)";
            } else {
                response = "Restore succeeded";
            }
        } else {
            // A null record, from a missing config or a failed or refused read, gives this
            // message; the extraction folder is still deleted below.
            response = "Invalid file";
        }
        new DeleteDir().deleteAll(new File(extractPath));
        return response;
    }

    /**
     * Returns null both when the file does not exist and when reading or casting throws, so
     * callers cannot tell the two apart.
     */
    public static BackUpObject readBackupData(String fileName) {
        BackUpObject backUpObject;
        try {
            if (new File(fileName).exists()) {
                ObjectInputStream ois = new ObjectInputStream(new FileInputStream(fileName)) {
                    // a backup holds only these classes: any other is refused before it is built
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!Arrays.asList(BackUpObject.class.getName(), ArrayList.class.getName(),
                                NotesListBean.class.getName(), Date.class.getName()).contains(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "not part of a backup");
                        }
                        return super.resolveClass(desc);
                    }
                };
                backUpObject = (BackUpObject) ois.readObject();
                ois.close();
                return backUpObject;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unpacks into a subfolder of extractPath named after the zip without its extension,
     * recreating each entry's parent folders and copying file data in 2048-byte chunks; directory
     * entries only create folders. Errors are printed, not rethrown, and leave whatever was
     * extracted so far.
     */
    public static void deCompressZip(String filePath, String extractPath) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        BufferedOutputStream dest = null;
        ZipInputStream zis = null;
        ZipEntry entry = null;
        try {
            File file = new File(filePath);
            extractPath += "/" + file.getName().substring(0, file.getName().lastIndexOf("."));
            new File(extractPath).mkdirs();
            // The trailing separator keeps a sibling folder such as EasyNoteBackup3x from passing
            // the prefix test meant for EasyNoteBackup3.
            String extractRoot = new File(extractPath).getCanonicalPath() + File.separator;

            fis = new FileInputStream(filePath);
            zis = new ZipInputStream(fis);

            while ((entry = zis.getNextEntry()) != null) {
                // Example: an entry named ../other.txt resolves into the EasyNoteBackup folder
                // itself, outside extractRoot, and is skipped.
                String entryPath = extractPath + File.separator + entry.getName();
                File entryFile = new File(entryPath);
                // skip entries that would land outside the extraction folder
                if (!entryFile.getCanonicalPath().startsWith(extractRoot)) {
                    continue;
                }
                entryFile.getParentFile().mkdirs();
                if (!entry.isDirectory()) {
                    fos = new FileOutputStream(entryPath);
                    dest = new BufferedOutputStream(fos, 2048);
                    byte data[] = new byte[2048];
                    int count;
                    // read returns -1 at the end of the current entry, not the end of the archive,
                    // so this loop copies exactly one entry.
                    while ((count = zis.read(data, 0, 2048)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
                    zis.closeEntry();
                }

            }
            zis.close();
            System.out.println("Unzip Success");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
