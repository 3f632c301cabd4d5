/*
 * A Request for a given URL whose method field is set to 2 on construction.
 */
package beltaza;

import com.qihoo.product.Request;

public class UrlRequest extends Request {

    public UrlRequest(String url) {
        super(url);
        method = 2;
    }
}
