/*
 * Loads, counts and releases game resources described by a table indexed [resource id][language
 * id], where each config's first entry picks the kind: 1 image, 2 sound, 3 sprite, 4 font, 5 text
 * lines, with file names looked up by index in resourcesNames. Loading is spread over calls:
 * startLoading stores a queue of ids, each tickLoading call handles one entry, and
 * getLoadingProgress and isResourceLoadingFinished report how far it got. Each queued load raises
 * a per-resource reference count and unloadQueue lowers it, releasing the object at zero. A
 * language slot that is null falls back to slot 5.
 */
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Image;

public final class ResourceManager {

    /**
     * Null until initializeInstance runs; a later call replaces it, together with all stored
     * objects and counts.
     */
    private static ResourceManager resourceManager;

    /**Static initializeInstance - Singleton*/
    public static void initializeInstance(int resourcesConfigs[][][], String resourcesNames[]) {
        resourceManager = new ResourceManager(resourcesConfigs, resourcesNames);
    }

    /**Public static getInstance - Singleton*/
    public static ResourceManager getInstance() {
        return resourceManager;
    }

    /**
     * One object slot and one reference counter per resource id, i.e. per row of resourcesConfigs.
     */
    private ResourceManager(int resourcesConfigs[][][], String resourcesNames[]) {

        this.resourcesConfigs = resourcesConfigs;
        this.resourcesNames = resourcesNames;

        int resourcesCount = resourcesConfigs.length;
        resources = new Object[resourcesCount];
        resourcesReferenceCount = new byte[resourcesCount];

    }
    private int resourcesConfigs[][][];
    private String resourcesNames[];
    // Resources.
    private Object resources[];
    // Resources reference counter.
    private byte resourcesReferenceCount[];

    // PRIVATE.

    // Releases a resource; config index 5 holds the default language config.
    private void forceUnloadResource(int resId, int languageId) {

        // -1 marks an empty entry, which tickLoading and unloadQueue skip as well.
        if (resId == -1) {
            return;
        }

        int config[] = resourcesConfigs[resId][languageId];
        if (config == null) {
            config = resourcesConfigs[resId][5];
        }

        // Only sounds need an explicit release, since they are held by the audio system; other
        // kinds are dropped by clearing the slot below.
        switch (config[0]) {

            // Sound.
            case 2:
                AudioSystem.getInstance().unloadSound(resId);
                break;

            default:
                break;
        }

        resources[resId] = null;

    }
    private int currentResourceLoadingQueue[]; // an array of resource IDs which are to be loaded
    /**
     * Index of the queue entry the next tickLoading call handles.
     */
    private int currentResourceLoadingQueueEntry;
    private int currentResourceLoadingLanguageId;
    private boolean resourceLoadingFinished;

    /**
     * Must run before tickLoading or getLoadingProgress; it loads nothing itself, and the queue
     * array is kept by reference.
     */
    public final void startLoading(int queue[], int languageId) {
        resourceLoadingFinished = false;
        currentResourceLoadingQueueEntry = 0;
        this.currentResourceLoadingQueue = queue;
        this.currentResourceLoadingLanguageId = languageId;
    }

    public final void tickLoading() {

        if (resourceLoadingFinished) {
            return;
        }

        Object res;
        // One entry per call, so the caller can redraw a progress screen between ticks.
        int currentResId = currentResourceLoadingQueue[currentResourceLoadingQueueEntry];
        int languageId = currentResourceLoadingLanguageId;

        if (currentResId != -1) {

            // Only the first reference loads; later ones just raise the count and share the stored
            // object.
            if (resourcesReferenceCount[currentResId] == 0) {
                int config[] = resourcesConfigs[currentResId][languageId];
                if (config == null) {
                    config = resourcesConfigs[currentResId][5];
                }

                try {
                    switch (config[0]) {
                        // Prepare sound.
                        case 2:

                            AudioSystem.getInstance().loadSound(currentResId);

                            // Resource stays in audio system, not in resource manager.
                            res = null;
                            break;

                        // Prepare image from resource.
                        case 1:

                            // Create image.
                            res = Image.createImage(resourcesNames[config[1]]);
                            break;

                        // Prepare sprite.
                        case 3:

                            // Create sprite.
                            res = BitmapFont.loadMSprite(resourcesNames[config[1]], config[2]);
                            break;

                        // Prepare font from font descriptor.
                        case 4:

                            // Check font type.
                            switch (config[1]) {
                                // Load bitmap font.
                                case 1:

                                    // Open font descriptor.
                                    InputStream inputStream = this.getClass().getResourceAsStream(resourcesNames[config[2]]);

                                    // Create font.
                                    res = new BitmapFont(inputStream, config[3]);
                                    break;

                                // Assuming that font won't be used.
                                case 0:
                                    // Font type 0 stores no object, so getFont returns null for
                                    // it; type 1 reads the descriptor named by config[2] and
                                    // passes config[3] to the BitmapFont constructor.
                                    res = null;
                                    break;

                                default:
                                    res = null;
                                    break;
                            }
                            break;

                        // Prepare texts.
                        case 5:
                            
                            // Text file name.
                            int fileNameId = config[1];
                            
                            // Get lines count.
                            int linesCount = config[2];
                            
                            // Create result array, where texts from file will be stored.
                            res = new String[linesCount];
                            
                            // Open stream.
                            InputStream is = this.getClass().getResourceAsStream(resourcesNames[fileNameId]);
                            // config[1] names the file and config[2] sizes the array: a file with
                            // more lines throws inside the loop and the catch below leaves the
                            // whole text resource null, while fewer lines leave the tail entries
                            // null.
                            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
                            
                            // Read every line.
                            int index = 0;
                            for (;;)
                            {
                                // Read line.
                                String line = Utils.readLine(reader);
                                
                                // Check end of file.
                                if (line == null)
                                {
                                    break;
                                }
                                
                                // Cut text ID. It looks like "100=Text", where "100" is ID. If there is no ID - whole line is returned.
                                line = Utils.cutTextId(line);
                                
                                // Store.
                                ((String[]) res)[index++] = line;
                            }
                            
                            // Close stream.
                            reader.close();
                            break;                            
                        default:
                            res = null;
                    }

                } catch (Exception e) {
                    // A resource that fails to load stays empty.
                    res = null;
                }

                // Assign resource.
                resources[currentResId] = res;
            }
            // The count rises even when loading failed or the object was already loaded, so each
            // queued load needs a matching unloadQueue entry.
            resourcesReferenceCount[currentResId]++;
        }

        currentResourceLoadingQueueEntry++;

        // Once past the last entry, further calls return at once until startLoading runs again.
        resourceLoadingFinished = currentResourceLoadingQueueEntry >= currentResourceLoadingQueue.length;
    }
    
    public final boolean isResourceLoadingFinished() {
    	return resourceLoadingFinished;
    }

    public final int getLoadingProgress() {
        // Truncated percentage of entries handled, e.g. 3 of 8 gives 300 / 8 = 37.
        return (currentResourceLoadingQueueEntry * 100) / (currentResourceLoadingQueue.length);
    }

    // PUBLIC.

    public final void unloadQueue(int resourcesToUnload[], int languageId) {

        int currentResId;
        for (int i = 0; i < resourcesToUnload.length; i++) {
            currentResId = resourcesToUnload[i];

            if (currentResId != -1) {
                // Clamped at 0, so an id unloaded more often than it was loaded just stays
                // released.
                resourcesReferenceCount[currentResId]--;
                if (resourcesReferenceCount[currentResId] < 0) {
                    resourcesReferenceCount[currentResId] = 0;
                }
                // See if shall be unloaded.
                if (resourcesReferenceCount[currentResId] == 0) {
                    // languageId only picks the config that tells whether the resource is a sound.
                    forceUnloadResource(currentResId, languageId);
                }
            }
        }
        // Run garbage collector.
        System.gc();
    }

    public final void unloadAllResources() {
        int i, j;

        // Releases every resource whatever its count, for each language slot but the last; the
        // reference counts themselves are left unchanged.
        for (i = 0; i < resourcesConfigs.length; i++) {
            for (j = 0; j < resourcesConfigs[i].length - 1; j++) {
                forceUnloadResource(i, j);
            }
        }
        // Run garbage collector.
        System.gc();
    }

    /**Method for getting resource name by resID*/
    public final String getResourceName(int resID, int languageId) {

        int customConfig[] = resourcesConfigs[resID][languageId];
        if (customConfig == null) {
            customConfig = resourcesConfigs[resID][5];
            // Switched to 5 so the error message reports the slot actually read.
            languageId = 5;
        }

        int resType = customConfig[0];
        switch (resType) {

            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
                // These kinds keep the name index in config[1]; fonts keep it in config[2] because
                // config[1] holds the font type.
                return resourcesNames[customConfig[1]];

            case 4:
                int fontType = customConfig[1];
                switch (fontType) {
                    // Bitmap font.
                    case 1:
                        return resourcesNames[customConfig[2]];

                    case 0:
                        // If font is not used - return null.
                        return null;

                    default:
                        throw new RuntimeException("Unknown font type. fontType=" + fontType);
                }

            default:
                throw new RuntimeException("Unknown resource type. resId=" + resID + ", languageId=" + languageId + ", resType=" + resType);
        }
    }

    /**
     * Each getter casts the stored object to the requested kind: null for -1 or when nothing is
     * loaded, ClassCastException when the id holds another kind.
     */
    public final BitmapFont getFont(int resId) {
        if (resId == -1) {
            return null;
        }
        return (BitmapFont) resources[resId];
    }

    public final Image getImage(int resId) {
        if (resId == -1) {
            return null;
        }
        return (Image) resources[resId];
    }

    public final MSpriteData getSprite(int resID) {
        if (resID == -1) {
            return null;
        }
        return (MSpriteData) resources[resID];
    }

    /**
     * Returns null when either id is -1 or the text resource is not loaded; textId must be below
     * the line count in the config.
     */
    public final String getText(int resourceId, int textId)
    {
        String result = null;
        
        if ((resourceId != -1) && (textId != -1))
        {
            String[] texts = (String[]) resources[resourceId];
            
            if (texts != null)
            {
                result = texts[textId];
            }
        }
        
        return result;
    }
}
