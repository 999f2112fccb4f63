/*
 * Lets Gson map Date fields to and from JSON. Writing emits epoch milliseconds or JSON null;
 * reading accepts null, a number, a digit string, one of three local date patterns, or Gson's
 * default US date-time text, tried in that order.
 */
package com.obrira.kuke.core.utils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Gson 的 Date 适配器: 写出毫秒数; 读入毫秒数或日期字符串
 */
public class DateTypeAdapter extends TypeAdapter<Date> {

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value.getTime());
        }
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // A JSON number is taken as epoch milliseconds, as write emits.
        if (token == JsonToken.NUMBER) {
            return new Date(in.nextLong());
        }
        String text = in.nextString().trim();
        // A quoted integer such as "1000" is also read as milliseconds, one second after the
        // epoch.
        if (text.matches("-?\\d+")) {
            return new Date(Long.parseLong(text));
        }
        // Longest pattern first: parse accepts a matching prefix, so trying "yyyy-MM-dd" first
        // would succeed on a full date-time and silently drop the time.
        for (String pattern : PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
            } catch (ParseException ignored) {
            }
        }
        try {
            // Gson 默认格式, 如 "Jan 2, 2016 3:04:05 PM"
            return DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US).parse(text);
        } catch (ParseException e) {
            // Text no format accepts fails the whole read with JsonSyntaxException carrying the
            // text.
            throw new JsonSyntaxException(text, e);
        }
    }
}
