/*
 * Runnable that removes one key from the owner's querySignals map; both kinds perform the same
 * removal, so kind only selects a branch.
 */
package app.platform2;

public final class RemoveEntryTask implements Runnable {
  public final int kind;

  public final MusicMetadataPlugin owner;

  public final String key;

  public RemoveEntryTask(MusicMetadataPlugin owner, String key, int kind) {
    this.kind = kind;
    this.owner = owner;
    this.key = key;
  }

  @Override
  public void run() {
    switch (this.kind) {
      case 0: {
        var query = this.key;
        this.owner.querySignals.remove(query);
        break;
      }
      default: {
        var query = this.key;
        this.owner.querySignals.remove(query);
        break;
      }
    }
  }
}
