#!/usr/bin/env python3
# Draws the app's placeholder art into src/main/res/drawable-mdpi: one solid shape per image, for every
# drawable the Java code shows (by R.drawable name or by its pinned number in res/values/public.xml).
# Icon-only buttons get the word for their action cut out of the shape, so the word stays readable
# when the code tints the icon (it tints with SRC_IN/SRC_ATOP colour filters, which keep only alpha).
# Run by hand when the art changes: `pip install pillow; python3 build/placeholder-art.py`. The build
# does not run it; it uses the committed PNGs.
import os

from PIL import Image, ImageDraw, ImageFont

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'res', 'drawable-mdpi')
FONT = '/usr/share/fonts/truetype/dejavu/DejaVuSansCondensed-Bold.ttf'
SS = 4  # drawn this many times larger, then scaled down, for smooth edges

# Siblings shown side by side each take the next colour; past the palette's end, a rounded square.
PALETTE = ('#E53935 #1E88E5 #43A047 #FB8C00 #8E24AA #00ACC1 #6D4C41 #D81B60 '
           '#3949AB #C0CA33 #00897B #F4511E #5E35B1 #FDD835 #546E7A #7CB342').split()
GROUPS = """
ic_drawer_company ic_drawer_gdl ic_drawer_inbox ic_drawer_lists ic_drawer_priorities ic_drawer_radar
    ic_drawer_templates ic_drawer_settings ic_drawer_trash
ic_group_company ic_group_gdl ic_group_inbox ic_group_lists ic_group_priorities ic_group_radar ic_group_templates
ic_notification_type_1 ic_notification_type_2 ic_notification_type_3 ic_notification_type_4 ic_notification_type_5
    ic_notification_type_6 ic_notification_type_7 ic_notification_type_8 ic_notification_type_9
    ic_notification_type_10 ic_notification_type_11 ic_notification_type_12 ic_notification_type_15
ic_attach_audio ic_attach_camera ic_attach_checklist ic_attach_contact ic_attach_default ic_attach_download
    ic_attach_dropbox ic_attach_email ic_attach_excel ic_attach_file ic_attach_google_drive ic_attach_image
    ic_attach_link ic_attach_location ic_attach_onedrive ic_attach_pdf ic_attach_powerpoint ic_attach_reminder
    ic_attach_text ic_attach_type_3 ic_attach_video ic_attach_word ic_attach_excel_list
    ic_attach_powerpoint_list ic_attach_word_list
ic_preview_checklist ic_preview_default ic_preview_list ic_preview_note ic_preview_shared ic_preview_template
    ic_preview_trash
ic_list_attach ic_list_checklist ic_list_document ic_list_gdl ic_list_new ic_list_pdl ic_list_photo
ic_add_checklist ic_checklist ic_assign ic_due_date ic_check_item_link ic_reminder ic_recurring
"""

# shape (oval, rect, round: rounded square), size in px (1 for fills the code stretches), colour, names
SHAPES = """
rect  1  #FFFFFF  bottom_sheet_bg check_item_background home_group_background_collapsed item_background_first
                  item_background_only new_check_item_background
rect  1  #F5F5F5  check_item_extended_background home_group_background_expanded item_background_last
rect  1  #FAFAFA  home_list_last_item_background item_background_middle
rect  1  #E3F2FD  check_item_background_enhanced new_check_item_background_enhanced list_drawer_activated
rect  1  #BBDEFB  list_item_selected_background list_drawer_pressed
rect  1  #E53935  check_item_background_prioritized item_layout_rto_over
rect  1  #1E88E5  item_layout_rto_progress
rect  1  #43A047  item_layout_rto_progress_done
rect  1  #1F000000  divider_inset_list_icon line_horizontal line_vertical sort_menu_divider
round 48 #1E88E5  first_sync_image
oval  12 #43A047  rta_history_dot_top
oval  12 #1E88E5  rta_history_dot_middle
oval  12 #FB8C00  rta_history_dot_bottom
oval  12 #757575  rta_history_dot_single
oval  56 #1E88E5  btn_fab_normal
oval  56 #1565C0  btn_fab_pressed circle_fab_item_pressed
oval  40 #FFFFFF  circle_fab_item_normal
oval  32 #BBDEFB  bg_item_calendar_pressed
oval  32 #1E88E5  bg_item_calendar_selected
round 20 #1E88E5  checkbox_check_item_on
round 20 #E53935  checkbox_check_item_prioritized_on
round 20 #BDBDBD  checkbox_check_item_off
round 24 #1E88E5  ic_check_item_attachments_unread
round 24 #E53935  ic_check_item_attachments_unread_prioritized
oval  24 #00897B  ic_check_item_comments ic_bullet_private ic_personal_photo_24dp ic_action_clear
oval  24 #1E88E5  ic_check_item_comments_unread ic_delete_list
oval  24 #E53935  ic_check_item_comments_unread_prioritized
oval  24 #D81B60  ic_recurring_small ic_notification_small ic_permission_edit
oval  24 #FFFFFF  ic_camera_white ic_delete_white_24dp ic_lightning_white ic_location_white ic_mic_white
                  ic_reject_white ic_suggestion_white ic_web_white
oval  24 #212121  ic_add_pencil_black_24dp ic_drawer_dark ic_undo_black
round 24 #212121  ic_edit_black_24dp
oval  24 #424242  ic_templates_black_24dp
oval  24 #757575  ic_bell_grey ic_document_dark_grey
round 24 #757575  ic_attach_file_grey600_18dp
oval  24 #9E9E9E  ic_bullet_done
oval  24 #3949AB  ic_lock ic_status_bar
oval  24 #6D4C41  ic_avatar_placeholder ic_permission_view
oval  24 #43A047  ic_default_avatar
oval  24 #F4511E  img_default_profile ic_back_to_inbox_list
oval  24 #8E24AA  ic_permission_calendar ic_upgrade
oval  24 #FB8C00  ic_link
oval  24 #546E7A  ic_fab_item
oval  24 #F4511E  ic_fab_item_editable
"""

# Icon-only buttons and toolbar actions: colour, widest the slot shows unscaled (toolbar menu icons
# 32px), name, word. The open FAB turns its icon by 270 degrees, so ic_fab_add is drawn turned back.
WORDS = """
#FFFFFF 32 ic_action_search_white Search
#FFFFFF 32 ic_search_24dp Search
#FFFFFF 32 ic_accept_white Done
#FFFFFF 32 ic_add_white Add
#FFFFFF 40 ic_add Add
#FFFFFF 40 ic_fab_add Close
#FFFFFF 40 ic_attach_white Attach
#FFFFFF 32 ic_more_vert More
#FFFFFF 40 ic_nav_back Home
#FFD54F 40 ic_nav_back_dots Home
#FFFFFF 40 ic_toolbar_close_edit Save
#FFFFFF 40 ic_toolbar_close_edit_full_view Save
#FFFFFF 40 ic_restore_white Restore
#FFFFFF 40 ic_sort Sort
#FFFFFF 40 ic_profile Profile
#616161 32 ic_done_list Done
#212121 32 ic_restore_black Restore
#212121 32 ic_send_to_inbox_black Move
#212121 32 ic_trash_black Delete
#616161 40 ic_search_clear Clear
#1E88E5 40 ic_freeze Freeze
#3949AB 40 ic_assign_roles Roles
#546E7A 40 ic_close Close
#43A047 40 ic_apply Apply
#546E7A 40 ic_expand Expand
#00897B 40 ic_add_location Location
#F4511E 40 ic_play Play
#43A047 40 ic_pause Pause
#6D4C41 40 ic_stop Stop
#E53935 40 ic_record Record
"""


def shape_mask(shape, w, h):
    mask = Image.new('L', (w * SS, h * SS), 0)
    box = (0, 0, w * SS - 1, h * SS - 1)
    draw = ImageDraw.Draw(mask)
    if shape == 'oval':
        draw.ellipse(box, fill=255)
    elif shape == 'round':
        draw.rounded_rectangle(box, radius=min(w, h) * SS // 5, fill=255)
    else:
        draw.rectangle(box, fill=255)
    return mask


def save(name, colour, mask, w, h):
    rgba = colour.lstrip('#')
    alpha = 255 if len(rgba) == 6 else int(rgba[:2], 16)
    rgb = tuple(int(rgba[-6:][i:i + 2], 16) for i in (0, 2, 4))
    mask = mask.resize((w, h), Image.LANCZOS).point(lambda a: a * alpha // 255)
    image = Image.new('RGBA', (w, h), rgb + (0,))
    image.putalpha(mask)
    image.save(os.path.join(OUT, name + '.png'), optimize=True)


def word_icon(name, colour, widest, word):
    # The largest font whose word fits the slot with 2px each side; the shape a pill 24px high.
    for size in range(11, 6, -1):
        font = ImageFont.truetype(FONT, size * SS)
        left, top, right, bottom = font.getbbox(word)
        if right - left + 4 * SS <= widest * SS:
            break
    w, h = max(24, min(widest, (right - left) // SS + 8)), 24
    mask = shape_mask('round', w, h)
    ImageDraw.Draw(mask).text(((w * SS - (right - left)) // 2 - left, (h * SS - (bottom - top)) // 2 - top),
                              word, font=font, fill=0)
    if name == 'ic_fab_add':
        mask, w, h = mask.transpose(Image.ROTATE_270), h, w
    save(name, colour, mask, w, h)


def main():
    os.makedirs(OUT, exist_ok=True)
    for line in GROUPS.replace('\n    ', ' ').strip().split('\n'):
        for i, name in enumerate(line.split()):
            shape = 'oval' if i < len(PALETTE) else 'round'
            save(name, PALETTE[i % len(PALETTE)], shape_mask(shape, 24, 24), 24, 24)
    for line in SHAPES.replace('\n                  ', ' ').strip().split('\n'):
        shape, size, colour, *names = line.split()
        for name in names:
            save(name, colour, shape_mask(shape, int(size), int(size)), int(size), int(size))
    for line in WORDS.strip().split('\n'):
        colour, widest, name, word = line.split()
        word_icon(name, colour, int(widest), word)


if __name__ == '__main__':
    main()
