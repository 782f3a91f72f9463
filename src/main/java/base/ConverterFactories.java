package base;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

public class ConverterFactories {

    public static Converter.Factory getDefault() {
        return GsonConverterFactory.create();
    }
}
