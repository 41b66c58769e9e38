package ru.rp5.rp5weatherhorizontal.model;

import java.util.ArrayList;

/**
 * Every field starts non-null, so a partial reply yields empty lists and size 0.
 */
public class GalleryResponse{
	
	private ResponseObject response = new ResponseObject();

	public ResponseObject getResponseObject() {
		return response;
	}

	public class ResponseObject{
		
		private Gallery gallery = new Gallery();
		private int size = 0;
		
		public Gallery getGallery() {
			return gallery;
		}

		public int getSize(){
			return size;
		}

		/**
		 * preview, day and night are filled independently; nothing here makes their lengths match.
		 */
		public class Gallery{
			
			ArrayList<String> preview = new ArrayList<String>();
			ArrayList<String> day = new ArrayList<String>();
			ArrayList<String> night = new ArrayList<String>();
			
			public ArrayList<String> getPreview() {
				return preview;
			}
			public ArrayList<String> getDay() {
				return day;
			}
			public ArrayList<String> getNight() {
				return night;
			}
			
		}
		
	}
	
}
