package com.valterix.novel.core.data.model

data class AppNotification(
    val notificationId: String,
    /** Null while the notification is unread. */
    val readAt: String?,
)
