/*
 * Exposes an EntrySource through the Registry interface. getEntry copies the name, description,
 * ids and extras into a new Entry, and hasId checks whether the source's ids contain a given track
 * id.
 */
package unnamed;

public class MediaInfoAdapter implements Registry {

    public EntrySource source;

    public MediaInfoAdapter(EntrySource source) {
        this.source = source;
    }

    @Override
    public Entry getEntry(String tagId) {
        // A fresh Entry is built from the source on each call, whatever tagId is.
        Entry trackInfo = new Entry();
        trackInfo.setName(source.getName());
        trackInfo.setDescription(source.getDescription());
        trackInfo.setIds(source.getIds());
        trackInfo.setExtras(source.getExtras());
        return trackInfo;
    }

    @Override
    public boolean hasId(long trackId) {
        return IdUtils.containsId(source.getIds(), trackId);
    }
}
