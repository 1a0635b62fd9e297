/*
 * Dispatches a VAST ad element by its type string. A case-insensitive InLine gives the parser an
 * InlineAdParser, and Wrapper gives it a WrapperAdParser. Both parsers share the same Ad.Builder
 * and list.
 */
package unnamed;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.video.vast.model.Ad;
import com.smaato.sdk.video.vast.parser.RegistryXmlParser;

import java.util.List;

public final class AdTypeConsumer implements Consumer<String> {
    public final RegistryXmlParser parser;
    public final Ad.Builder builder;
    public final List list;

    @Override
    public final void accept(String type) {
        // Any other value is ignored; a null type throws NullPointerException.
        if (type.equalsIgnoreCase("InLine")) {
            this.parser.parseClass("InLine", new InlineAdParser(this.builder, this.list));
        } else if (type.equalsIgnoreCase("Wrapper")) {
            this.parser.parseClass("Wrapper", new WrapperAdParser(this.builder, this.list));
        }
    }

    public AdTypeConsumer(final RegistryXmlParser parser, final Ad.Builder builder, final List list) {
        this.parser = parser;
        this.builder = builder;
        this.list = list;
    }
}
