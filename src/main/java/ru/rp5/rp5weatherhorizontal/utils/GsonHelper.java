package ru.rp5.rp5weatherhorizontal.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import ru.rp5.rp5weatherhorizontal.db.DataBaseFieldsEnum;
import ru.rp5.rp5weatherhorizontal.db.FeedReaderDbHelper;
import ru.rp5.rp5weatherhorizontal.service.LazyUpload;

public class GsonHelper {

    /**
     * Парсинг JSON с проверкой на сброс данных в случае ошибки структуры JSON
     * @param json    - JSON
     * @param clazz   - класс
     * @param mainUI  - главный UI-поток
     * @return Параметризованный класс
     */
    public static <T> T fromJson(String json, Class<T> clazz, boolean mainUI) {
        T classObject = null;
        try {
            classObject = new Gson().fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            Helper.e("GSON parse error");
            // Cached data is wiped and downloaded again only off the UI thread. After a parse
            // error the caller gets an empty new instance, or null if the class has no accessible
            // no-arg constructor.
            if (!mainUI) {
                if(App.getContext() != null) {
                    FeedReaderDbHelper.getInstance(App.getContext()).removeAllCitiesData(DataBaseFieldsEnum.findByClass(clazz));
                    LazyUpload.getInstance().startLazyDownloading(App.getContext(), null, false);
                }
            }
            try {
                classObject = clazz.newInstance();
            } catch (InstantiationException | IllegalAccessException ignore) {
            }
        }
        return classObject;
    }
}
