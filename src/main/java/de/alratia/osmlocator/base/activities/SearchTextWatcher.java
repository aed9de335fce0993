/*
 * Swaps the search button's icon as the user types: the go icon when the field has text or no
 * speech recognizer exists, and the voice icon otherwise.
 */
package de.alratia.osmlocator.base.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import de.alratia.pharmacylocator.R;

public final class SearchTextWatcher implements TextWatcher {

  public final ImageView voiceButton;
  public final AutoCompleteTextView searchInput;
  public final boolean voiceAvailable;

  public SearchTextWatcher(ImageView voiceButton, AutoCompleteTextView searchInput, boolean voiceAvailable) {
    this.voiceButton = voiceButton;
    this.searchInput = searchInput;
    this.voiceAvailable = voiceAvailable;
  }

  @Override
  public final void afterTextChanged(Editable editable) {}

  @Override
  public final void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {}

  @Override
  public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    int searchButtonResource;
    // Reads the field itself rather than the callback arguments; clearing all text with voice
    // available brings back the voice icon.
    if (searchInput.getText().length() != 0 || !voiceAvailable)
      searchButtonResource = R.drawable.ic_menu_go;
    else
      searchButtonResource = R.drawable.ic_menu_voice_search;
    voiceButton.setImageResource(searchButtonResource);
  }
}
