// Stand-in for JSR-120's Message (SMS), which MicroEmulator 2.0.4 lacks.
package javax.wireless.messaging;

public interface Message {
}
