import java.io.IOException;

/**
 * Stand-in for the premium-SMS billing service, which can't be had here. It sends nothing: every
 * send is refused, so no purchase is ever made.
 */
public final class SmsSender {

    public SmsSender(String number, String message) {
    }

    public final void send() throws IOException {
        throw new IOException("SMS billing is not available");
    }
}
