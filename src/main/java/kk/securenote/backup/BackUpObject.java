/*
 * Holds one backup record: a device id, a password and the list of notes. BackUpProcess serializes
 * it as the archive's config file, and RestoreProcess reads it back to rebuild the notes table.
 */
package kk.securenote.backup;

import java.io.Serializable;
import java.util.ArrayList;

import kk.securenote.ui.NotesListBean;

public class BackUpObject implements Serializable {

    private String deviceId;
    private String password;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public ArrayList<NotesListBean> getNotesList() {
        return notesList;
    }

    public void setNotesList(ArrayList<NotesListBean> notesList) {
        this.notesList = notesList;
    }

    /**
     * Starts as an empty list, so a record whose list was never set yields zero notes rather than
     * null.
     */
    private ArrayList<NotesListBean> notesList = new ArrayList<>();

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
