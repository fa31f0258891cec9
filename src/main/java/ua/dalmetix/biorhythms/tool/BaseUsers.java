/*
 * Stores one serializable object graph in SharedPreferences under the key "users".
 * serializableBaseToSave writes it with Java serialization and then Base64, and deserializableBase
 * reverses both steps. The two methods share only that key and encoding, so whatever one saves,
 * the other returns as a plain Object for the caller to cast. BaseUserModel is a serializable
 * record of a name and a registration time.
 */
package ua.dalmetix.biorhythms.tool;

import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public class BaseUsers {

    public static class BaseUserModel implements Serializable {
        public long regTimeInMillis;
        public String name;

        public BaseUserModel(String name) {
            this.name = name;

            // Only the hour is cleared; HOUR_OF_DAY is set last, so it decides the hour as 0.
            // Minutes, seconds and milliseconds stay from the current time, so two users created
            // on the same day at different minutes get different values.
            Calendar instance = Calendar.getInstance();

            instance.set(Calendar.HOUR, 0);
            instance.set(Calendar.HOUR_OF_DAY, 0);

            regTimeInMillis = instance.getTimeInMillis();
        }
    }

    protected SharedPreferences settings;

    /*
     * Счётчик изменения базы
     * */
    protected int number_changes = 0;

    public BaseUsers(SharedPreferences settings_) {
        this.settings = settings_;
    }

    /**
     * Any IOException or ClassNotFoundException is printed and null is returned, so callers must
     * handle null.
     */
    public Object deserializableBase() {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(settings.getString("users", ""), Base64.DEFAULT));
            ObjectInputStream ois = new ObjectInputStream(bais);
            Object obj = ois.readObject();
            ois.close();
            bais.close();
            return obj;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The string goes into the editor before the streams close, and commit runs only when
     * serialization succeeded. An object that cannot be serialized raises an IOException, so
     * nothing is committed and false is returned.
     */
    public boolean serializableBaseToSave(Object simpleClass) {
        SharedPreferences.Editor editor = settings.edit();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(simpleClass);
            editor.putString("users", Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
            oos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        editor.commit();

        return true;
    }
}
