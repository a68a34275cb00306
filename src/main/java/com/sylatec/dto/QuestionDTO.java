package com.sylatec.dto;

import java.util.ArrayList;

/**
 * A planner question with its stored answer (answerId 0 while none is stored) and its to-dos.
 */
public class QuestionDTO {
    int id;
    String question;
    /**
     * The int default makes a new holder read as having no stored answer until an id is set.
     */
    int answerId;
    String answer;
    String userId;
    /**
     * Stays null until set, so readers must check it before iterating.
     */
    ArrayList<TodoDTO> todoList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getAnswerId() {
        return answerId;
    }

    public void setAnswerId(int answerId) {
        this.answerId = answerId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public ArrayList<TodoDTO> getTodoList() {
        return todoList;
    }

    public void setTodoList(ArrayList<TodoDTO> todoList) {
        this.todoList = todoList;
    }
}
