// Stand-in for JSR-120's TextMessage (SMS text), which MicroEmulator 2.0.4 lacks.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String data);
}
