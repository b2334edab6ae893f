/*
 * One category a problem can be filed under: numeric id and display name.
 */
package ru.jalnezo.simedpatientcommon.clinics.feedback.problems.models;

/**
 * Категория обращения клиники.
 */
public class ProblemCategory {
    public int id;
    public String name;
}
