/*
 * Converts between Date objects and epoch-millisecond Long values for Room storage, mapping null
 * to null both ways.
 */
package com.drametia.clgsgdr.domain.converter;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateConverter {
    @TypeConverter
    public static Date toDate(Long timestamp){
        return timestamp == null ? null : new Date(timestamp);
    }

    @TypeConverter
    public static Long fromDate(Date date){
        return date == null ? null : date.getTime();
    }
}
