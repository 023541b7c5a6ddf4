/*
 * A plain serializable holder for one note's fields. Backups write these beans with Java
 * serialization, so renaming or retyping a field changes what older backup files can be read back
 * into.
 */
package kk.securenote.ui;

import java.io.Serializable;
import java.util.Date;

/**
 * One note as the list, the editor, the backup and the sync see it. The text itself is kept in
 * the file at filepath.
 */
public class NotesListBean implements Serializable {
    /**
     * Absolute path of the note's text file, the same value that keys its notesdata row.
     */
    private String filepath;
    private String title;
    /**
     * Text form of the note's time; javadateObject holds a Date alongside it.
     */
    private String datetime;
    private boolean favorite;
    /**
     * Mirrors the serverid column.
     */
    private String serverId;
    private Date javadateObject;

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public Date getJavadateObject() {
        return javadateObject;
    }

    public void setJavadateObject(Date javadateObject) {
        this.javadateObject = javadateObject;
    }
}
