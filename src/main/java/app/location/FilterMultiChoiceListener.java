/*
 * Multi-choice handler that ignores every click: toggling an item triggers no action of its own.
 */
package app.location;

import android.content.DialogInterface;

public final class FilterMultiChoiceListener
    implements DialogInterface.OnMultiChoiceClickListener
{
    @Override
    public final void onClick(final DialogInterface dlg, final int which,
                              final boolean selected)
    {
    }
}
