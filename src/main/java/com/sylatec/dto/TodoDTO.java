/*
 * Serializable holder for one to-do row, shared by activity follow-ups and planner to-dos, with
 * typeId and parentId telling the two kinds and their owners apart.
 */
package com.sylatec.dto;

import java.io.Serializable;

/**
 * A follow-up (type 1, parent an activity) or a planner to-do (type 2, parent a question).
 */
public class TodoDTO implements Serializable {
    int id;
    String todo;
    String title;
    /**
     * Date and time as text in the d-MMMM-yyyy h:mm a form, such as 15-January-2030 9:30 AM;
     * Utils.dateToMillis turns it into the calendar start time, or 0 when unreadable.
     */
    String dueDate;
    /**
     * 0 or 1, as stored in the is_completed column; ticking the row's checkbox writes 1.
     */
    int isCompleted;
    String comment;
    int typeId;
    int parentId;
    String userId;
    /**
     * Id of this to-do's calendar event, which is deleted along with the row.
     */
    long eventId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTodo() {
        return todo;
    }

    public void setTodo(String todo) {
        this.todo = todo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public int getIsCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(int isCompleted) {
        this.isCompleted = isCompleted;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }
}
