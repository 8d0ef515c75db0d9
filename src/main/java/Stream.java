// The common base of the two byte streams: ResourceReader (the packed gamelib files) and RecordStream (RMS records).
public abstract class Stream {
}
