/*
 * Holds JavaScript source that defines a replacement jwplayer function. When a page calls
 * jwplayer(...).setup(config), the chosen video file goes to the AndroidCB object instead of being
 * played. The other player methods are empty stubs, so page code that calls them keeps running
 * without errors.
 */
package fr.drarinex.everstreammovies.hosts;

/**
 * setup looks for the file in this order: config.file, config.sources[0].file,
 * config.playlist[0].file, then config.playlist[0].sources[0].file. If none exists, for example
 * because playlist is undefined, the access throws and the catch calls AndroidCB.setError('error')
 * instead of setVideo. The three string pieces are joined into a single script when the class
 * loads.
 */
public class PlayerScript {
  // Stub for jwplayer that hands the configured video file to the AndroidCB bridge.
  public static String script = "var color_active = 0;var color_inactive = 0;var color_background = 0;var primaryCookie = \"\";var jwplayer = function (name){    return {        setup: function (config)        {            try            {                var file = '';                if (typeof config.file == 'undefined')                {                    if( typeof config.sources == 'undefined' )                    {                        if (typeof config.playlist[0].file == 'undefined')                        {                            file = config.playlist[0].sources[0].file;                        }                        else                        {                            file = config.playlist[0].file;                        }                    } else                     {                         file = config.sources[0].file;                    }                }                else                {                    file = config.file;                }"

                          + "\t\t\t\tAndroidCB.setVideo( file );"      +"            } catch (ex)            {"

                          + "\t\t\t\tAndroidCB.setError('error');"      +"            }        },        onTime: function (){},        onSeek: function (){},        onPlay: function (){},        onComplete: function (){},        onReady: function(){}    };};";
}
