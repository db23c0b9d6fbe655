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
            // Lines are joined with '\n'
            String line = reader.readLine();
            while (line != null)
            {
                text.append(line);
                line = reader.readLine();
                if (line != null)
                    text.append('\n');
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException("Error reading raw resource.", e);
        }
        return text.toString();
    }
}
