/*
 * Serializable holder for one activity row and its follow-up list; the setters store values as
 * given, with no checks or conversion.
 */
package com.sylatec.dto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One CPD activity row; the date is held in the user format while on screen.
 */
public class ActivityDTO implements Serializable {
    int id;
    String title;
    /**
     * Converted between the user format, such as 5-March-2024, and the database's yyyy-MM-dd by
     * Utils.getDBFormatDate and getUserFormatDate; either gives an empty string for text it cannot
     * read.
     */
    String date;
    String organizer;
    String type;
    String subject;
    /**
     * Kept as text; Utils.getDoubleFromString turns text without a number into "0".
     */
    String hours;
    String ilearn;
    String needIdentify;
    String userId;
    /**
     * Id of the calendar event made for this activity; EventManager.addCalanderEvent gives 0 when
     * the calendar refuses the insert.
     */
    long eventId;
    ArrayList<TodoDTO> todoList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getOrganizer() {
        return organizer;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getIlearn() {
        return ilearn;
    }

    public void setIlearn(String ilearn) {
        this.ilearn = ilearn;
    }

    public String getNeedIdentify() {
        return needIdentify;
    }

    public void setNeedIdentify(String needIdentify) {
        this.needIdentify = needIdentify;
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

    public ArrayList<TodoDTO> getTodoList() {
        return todoList;
    }

    public void setTodoList(ArrayList<TodoDTO> todoList) {
        this.todoList = todoList;
    }
}
