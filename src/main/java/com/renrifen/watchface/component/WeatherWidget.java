/*
 * A layer pairing a weather icon sprite with a temperature label placed beside it.
 * updateWeatherData swaps the icon texture and rewrites the label, and keeps the data so
 * setTemperatureType can render it again in the other unit. Instances should come from node(),
 * because it runs init, which creates both children.
 */
package com.renrifen.watchface.component;

import com.renrifen.watchface.layers.Layer;
import com.renrifen.watchface.lightsense.WeatherData;
import com.renrifen.watchface.nodes.Label;
import com.renrifen.watchface.nodes.Sprite;
import com.renrifen.watchface.nodes.Texture2D;
import com.renrifen.watchface.nodes.TextureManager;
import com.renrifen.watchface.types.CCColor3B;
import com.renrifen.watchface.types.CCRect;

public class WeatherWidget extends Layer {
    private Sprite mWeather;
    private Label mLabel;

    private WeatherData mWeatherData;
    private int mType; //1 = F, 2 = C

    public static WeatherWidget node() {
        WeatherWidget w = new WeatherWidget();
        w.init();
        return w;
    }

    protected void init() {
        mWeather = Sprite.sprite("ic_default_weather.png");
        mLabel = Label.label("   ", "default", 18f);
        mLabel.setColor(new CCColor3B(222, 250, 252));
        addChild(mWeather);
        addChild(mLabel);
        mType = 1;

        CCRect contentSize = mWeather.getBoundingBox();
        // The label sits at the icon's right edge, 8 units below its vertical middle.
        mLabel.setPosition(contentSize.size.getWidth(), contentSize.size.getHeight() / 2f + 8);
    }

    /**
     * Only renders again when data has already arrived; before that, the new unit takes effect on
     * the first update.
     */
    public void setTemperatureType(int type) {
        this.mType = type;
        if (mWeatherData != null) {
            updateWeatherData(mWeatherData);
        }
    }

    public void updateWeatherData(WeatherData weatherData) {
        this.mWeatherData = weatherData;
        Texture2D texture2D = TextureManager.sharedTextureManager().addImage(weatherData.weatherIcon);
        mWeather.setTexture(texture2D);

        // temp is formatted as Fahrenheit, rounded to no decimals; any type other than 2 keeps
        // this text.
        String tempText = String.format("%2.0f\u2109", mWeatherData.temp);
        if (mType == 2) {
            // Converted to Celsius: e.g. 77 gives (77 − 32)·5/9 = 25, shown as "25℃".
            tempText = String.format("%2.0f\u2103", (mWeatherData.temp - 32) * 5 / 9d);
        }
        mLabel.setString(tempText);
    }

}
