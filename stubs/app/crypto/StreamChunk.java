// Stand-in for a bundled library's stream segment type (StreamState's field type); members only.
package app.crypto;

public class StreamChunk {
}
