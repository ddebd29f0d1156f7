package com.fenmero.voicechanger.UI.library.folder

import com.fenmero.voicechanger.UI.library.album.TrackListFragment
import com.fenmero.voicechanger.media.model.Song
import com.fenmero.voicechanger.media.sort.MusicLibrary

/**
 * The songs of one folder: the "folder" argument is the folder's path as Folder.getPath() gives it.
 */
class FolderDetailFragment : TrackListFragment() {
    override fun loadSongs(): ArrayList<Song> = MusicLibrary.getInstance().getSongsByFolder(arguments!!.getString("folder", ""))
}
