/*
 * Maps one clipboard_item row: a generated Integer id, the copied text (indexed so lookups by
 * message are fast), and its creation time as a Date. The two-argument constructor leaves id null,
 * so inserting the object lets SQLite assign the key. equals and hashCode cover all three fields,
 * so an item before and after insert (null id versus assigned id) are unequal.
 */
package com.drametia.clgsgdr.domain;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;
import java.util.Objects;

@Entity(tableName = "clipboard_item")
public class ClipboardItemEntity {
    /**
     * A no-argument constructor plus setters lets an instance be filled in field by field.
     */
    public ClipboardItemEntity() {};
    public ClipboardItemEntity(String clipboardMessage, Date creationTime) {
        this.clipboardMessage = clipboardMessage;
        this.creationTime = creationTime;
    }
    /**
     * An Integer rather than an int lets null mean not yet inserted. With autoGenerate, a null id
     * makes the insert assign the next key.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private Integer id;

    @ColumnInfo(name = "clipboard_msg", index = true)
    private String clipboardMessage;

    @ColumnInfo(name = "creation_time")
    private Date creationTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getClipboardMessage() {
        return clipboardMessage;
    }

    public void setClipboardMessage(String clipboardMessage) {
        this.clipboardMessage = clipboardMessage;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ClipboardItemEntity)) return false;
        ClipboardItemEntity that = (ClipboardItemEntity) o;
        return Objects.equals(getId(), that.getId()) &&
                Objects.equals(getClipboardMessage(), that.getClipboardMessage()) &&
                Objects.equals(getCreationTime(), that.getCreationTime());
    }

    @Override
    public int hashCode() {
        int result = 1;
        // The id is unboxed straight into the sum. Calling setId on an item already stored in a
        // hash-based collection changes its hash, so it can no longer be found there.
        result = 31 * result + (id != null ? id : 0);
        result = 31 * result + (clipboardMessage != null ? clipboardMessage.hashCode() : 0);
        result = 31 * result + (creationTime != null ? creationTime.hashCode() : 0);
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        // A null field appears as the text "null", e.g. "id = null; msg = test 01; time = …"
        // before insert.
        return "id = " + id + "; msg = " + clipboardMessage + "; time = " + creationTime;
    }
}
