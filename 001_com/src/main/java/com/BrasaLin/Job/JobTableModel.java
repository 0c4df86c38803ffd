package com.BrasaLin.Job;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

public class JobTableModel extends AbstractTableModel implements JobCallback {
	ArrayList<String> jobIds = new ArrayList<String>();
	private static final String[] labels;

	// Decodes the packed label table in two passes with different keys.
	static {
		String[] decoded = new String[18];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0003';
		int pos = -1;
		int key = 73;
		boolean secondPass = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(Math.min(pos, packed.length()), Math.min(pos + chunkLength, packed.length())).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 59;
					break;
				case 1:
					mask = 116;
					break;
				case 2:
					mask = 120;
					break;
				case 3:
					mask = 20;
					break;
				case 4:
					mask = 94;
					break;
				case 5:
					mask = 125;
					break;
				default:
					mask = 68;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPass) {
				labels = decoded;
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0007';
			pos = -1;
			key = 37;
			secondPass = true;
		}
	}

	public JobTableModel() {
		try {
			JobManager.getInstance().registerListener("", this);
			refresh();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void refresh() {
		try {
			jobIds = JobManager.getInstance().listAllJobs();
			fireTableDataChanged();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public int getRowCount() {
		return jobIds.size();
	}

	@Override
	public int getColumnCount() {
		return 10;
	}

	@Override
	public String getColumnName(int col) {
		if (col == 0)
			return labels[7];
		else if (col == 1)
			return labels[3];
		else if (col == 2)
			return labels[12];
		else if (col == 3)
			return labels[13];
		else if (col == 4)
			return labels[5];
		else if (col == 5)
			return labels[8];
		else if (col == 6)
			return labels[15];
		else if (col == 7)
			return labels[11];
		else if (col == 8)
			return labels[9];
		else if (col == 9)
			return labels[17];
		else
			return "";
	}

	@Override
	public Class<?> getColumnClass(int col) {
		if (col == 0)
			return String.class;
		else if (col == 1)
			return String.class;
		else if (col == 2)
			return String.class;
		else if (col == 3)
			return int.class;
		else if (col == 4)
			return String.class;
		else if (col == 5)
			return String.class;
		else if (col == 6)
			return String.class;
		else if (col == 7)
			return String.class;
		else if (col == 8)
			return String.class;
		else if (col == 9)
			return JobRecord.class;
		else
			return String.class;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		if (col == 9)
			return true;
		else
			return false;
	}

	@Override
	public Object getValueAt(int row, int col) {
		try {
			String jobId = jobIds.get(row);
			JobRecord job = JobManager.getInstance().getJob(jobId);
			if (col == 0) {
				if (job == null)
					return "";
				else
					return job.getLabel();
			} else if (col == 1) {
				if (job == null)
					return "";
				else
					return job.getState().toString();
			} else if (col == 2) {
				if (job == null)
					return 0;
				if (job.getState() == JobQuery.Working)
					return job.getTag();
				if (job.getState() == JobQuery.FinishedFailure) {
					Exception err = job.getError();
					if (err != null) {
						String msg = err.getMessage();
						return labels[16] + msg;
					} else {
						return "";
					}
				} else {
					return "";
				}
			} else if (col == 3) {
				if (job == null)
					return "";
				else {
					double value = job.getProgress();
					int intValue = (int) value;
					return intValue;
				}
			} else if (col == 4) {
				if (job == null)
					return "";
				else {
					Date createTime = job.getCreateTime();
					if (createTime.getTime() == 0)
						return "";
					return createTime.toString();
				}
			} else if (col == 5) {
				if (job == null)
					return "";
				else {
					Date startTime = job.getStartTime();
					if (startTime.getTime() == 0)
						return "";
					return startTime.toString();
				}
			} else if (col == 6) {
				if (job == null)
					return "";
				else {
					Date endTime = job.getEndTime();
					if (endTime.getTime() == 0)
						return "";
					return endTime.toString();
				}
			} else if (col == 7) {
				if (job.getState() == JobQuery.Working) {
					Date startTime = job.getStartTime();
					Date updateTime = job.getUpdateTime();
					return formatElapsed(startTime, updateTime);
				} else if (job.getState() == JobQuery.FinishedFailure || job.getState() == JobQuery.FinishedHalted
						|| job.getState() == JobQuery.FinishedSuccess) {
					Date startTime = job.getStartTime();
					Date endTime = job.getEndTime();
					return formatElapsed(startTime, endTime);
				} else
					return "";

			} else if (col == 8) {
				if (job.getState() == JobQuery.Working) {
					Date startTime = job.getStartTime();
					Date updateTime = job.getUpdateTime();
					double percent = job.getProgress();
					return formatEstimatedRemaining(startTime, updateTime, percent);
				} else
					return "";

			} else if (col == 9) {
				return job;
			} else
				return "";

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return "";
		}
	}

	public void deleteJobs(int[] selectedRows) {
		try {
			ArrayList<String> ids = new ArrayList<String>();
			if (selectedRows == null)
				return;
			for (int row : selectedRows) {
				String jobid = jobIds.get(row);
				ids.add(jobid);
			}
			JobManager.getInstance().addJobs(ids);
			refresh();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		// can't edit
	}

	@Override
	public void onJobChanged(String queueName, JobRecord before, JobRecord after) {
		try {
			refresh();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	String formatEstimatedRemaining(Date startTime, Date updateTime, double percent) {
		try {
			if (startTime == null)
				return "";
			if (updateTime == null)
				return "";
			long diff = updateTime.getTime() - startTime.getTime();
			long diffInSeconds = diff / 1000;
			long remainingseconds = 0;
			double pleft = 100 - percent;
			if (pleft <= 0)
				return labels[0];
			remainingseconds = (long) (diffInSeconds / percent * pleft);
			long hrs = remainingseconds / 3600;
			long seconds = remainingseconds - (hrs * 3600);
			long mins = seconds / 60;
			seconds = seconds - (60 * mins);
			String sHour = Long.toString(hrs);
			String sMinutes = Long.toString(mins);
			String sSeconds = Long.toString(seconds);
			return labels[14] + sHour + labels[6] + sMinutes + labels[4] + sSeconds;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return "";
	}

	String formatElapsed(Date startTime, Date endTime) {
		try {
			if (startTime == null)
				return "";
			if (endTime == null)
				return "";
			long diff = endTime.getTime() - startTime.getTime();
			long diffInSeconds = diff / 1000;
			long hrs = diffInSeconds / 3600;
			long seconds = diffInSeconds - (hrs * 3600);
			long mins = seconds / 60;
			seconds = seconds - (60 * mins);
			String sHour = Long.toString(hrs);
			String sMinutes = Long.toString(mins);
			String sSeconds = Long.toString(seconds);
			return labels[2] + sHour + labels[1] + sMinutes + labels[10] + sSeconds;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return "";
	}
}
