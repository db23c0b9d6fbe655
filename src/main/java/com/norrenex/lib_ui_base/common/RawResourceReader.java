package com.norrenex.lib_ui_base.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads a raw resource, such as a shader source, as text.
 */
public class RawResourceReader
{
    public static String readTextFileFromRawResource(Context context, int resourceId)
    {
        StringBuilder text = new StringBuilder();

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(resourceId))))
        {
            String line;
            while ((line = reader.readLine()) != null)
                text.append(line).append('\n');
        }
        catch (IOException e)
        {
            throw new RuntimeException("Error reading raw resource.", e);
        }
        return text.toString();
    }
}
