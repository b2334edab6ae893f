package ru.jalnezo.simedpatientcommon.core.entities;

/**
 * Kind of a stored message; kept in NOTIFICATION.notification_type by name.
 */
public enum NotificationType {
    AuthorizationResult,
    Notification,
    ReceptionRecord,
    SiMedMobileProblem,
    DocumentForReviewAdvanced
}
