package com.drametia.clgsgdr.main.reminder;

/**
 * NotificationWorker skips CPU, large-file and duplicate reminders when this returns null.
 */
public interface IReminderChecker {
    /**
     * Возвращает описание напоминания, либо null - описание не требуется или же проверка не удалась
     * @return Описание уведомления
     */
    String check();
}
