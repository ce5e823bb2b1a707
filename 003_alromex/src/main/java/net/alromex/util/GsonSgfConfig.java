/*
 * Configures a Gson builder so that BoardPosition values are written as one JSON string and read
 * back from it. A position that is not on the board is written as "pass", and any other position
 * as its SGF coordinate text; reading maps "pass" back to the shared pass position and passes any
 * other string to the SGF parsing factory.
 */
package net.alromex.util;

import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import net.alromex.sgf.BoardPosition;

public class GsonSgfConfig 
{
    public static GsonBuilder configGson(GsonBuilder builder) {
        // Lets map keys go through registered type adapters instead of toString(), so
        // BoardPosition keys use the same text form.
        builder.enableComplexMapKeySerialization();
        builder.registerTypeAdapter(
                BoardPosition.class,
                new TypeAdapter<BoardPosition>() {
                    @Override
                    public void write(JsonWriter out, BoardPosition value) throws IOException {
                        if(value == null) {
                            out.nullValue();
                            return;
                        }
                        if(!value.isBoard()) {
                            out.value("pass");
                        } else {
                             out.value(value.toSGFPos());
                        }                   
                    }
                    @Override
                    public BoardPosition read(JsonReader in) throws IOException {
                        String str = in.nextString();
                        if(str.equals("pass")) {
                            return BoardPosition.getPassPosition();
                        } else {
                            return BoardPosition.getSGFPositionNew(str);
                        }           
                    }                  
                });
        // The same builder instance is returned, so calls can be chained.
        return builder;
    }
}
